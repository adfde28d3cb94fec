import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build helper, run by the pom in generate-sources: Maven puts no AAR on a class path, so this
 * unpacks each library AAR's classes.jar and libs/*.jar into target/classes (test AARs into
 * target/test-classes), gathers the AARs' res folders and manifest packages, and runs Debian's
 * aapt to make R.java and target/resources.ap_ from the app's res merged with them.
 * Arguments: project folder, target folder, framework-res.apk.
 */
public class PrepareAars {

    /** The first commit holds these two R classes with fixed ids; res/values/public.xml pins them. */
    static final Set<String> OWN_R = Set.of("me.dm7.barcodescanner.core", "me.dm7.barcodescanner.zxing");

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[2],
                "-S", base.resolve("src/main/res").toString(),
                "-A", base.resolve("src/main/assets").toString(),
                "-J", target.resolve("generated-sources/r").toString(),
                "-F", target.resolve("resources.ap_").toString()));
        Set<String> packages = new LinkedHashSet<>();
        for (String scope : new String[]{"main", "test"}) {
            File[] aars = target.resolve("aars/" + scope).toFile().listFiles((d, n) -> n.endsWith(".aar"));
            if (aars == null) continue;
            Path classes = target.resolve(scope.equals("main") ? "classes" : "test-classes");
            for (File aar : aars) {
                // The test scope lists the main AARs again; only its own go to test-classes.
                if (scope.equals("test") && target.resolve("aars/main/" + aar.getName()).toFile().exists()) continue;
                Path unpacked = target.resolve("aars/unpacked/" + aar.getName().replace(".aar", ""));
                unzip(aar.toPath(), unpacked, null);
                for (File jar : jarsOf(unpacked)) unzip(jar.toPath(), classes, "META-INF/");
                if (!scope.equals("main")) continue;
                if (Files.isDirectory(unpacked.resolve("res"))) {
                    command.add("-S");
                    command.add(unpacked.resolve("res").toString());
                }
                Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                        .matcher(Files.readString(unpacked.resolve("AndroidManifest.xml")));
                if (m.find() && !OWN_R.contains(m.group(1))) packages.add(m.group(1));
            }
        }
        Files.createDirectories(target.resolve("generated-sources/r"));
        Files.createDirectories(target.resolve("tmp"));
        command.add("--extra-packages");
        command.add(String.join(":", packages));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    static List<File> jarsOf(Path unpacked) {
        List<File> jars = new ArrayList<>();
        File classesJar = unpacked.resolve("classes.jar").toFile();
        if (classesJar.isFile()) jars.add(classesJar);
        File[] libs = unpacked.resolve("libs").toFile().listFiles((d, n) -> n.endsWith(".jar"));
        if (libs != null) jars.addAll(List.of(libs));
        return jars;
    }

    static void unzip(Path zip, Path into, String skipPrefix) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || (skipPrefix != null && e.getName().startsWith(skipPrefix))) continue;
                Path out = into.resolve(e.getName()).normalize();
                if (!out.startsWith(into)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
