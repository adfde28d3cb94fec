/*
 * Realm model of one of the user's profiles: fifteen private String fields with plain getters and
 * setters. They are the same fields as Contacts plus profile_pic. Profile in the dao package
 * mirrors them field for field.
 */
package com.rallelix.database;

import io.realm.RealmObject;

/**
 * One of the user's own profiles as stored. Queries name its fields, so their names are the stored keys.
 */
public class Profiles extends RealmObject {

    /**
     * The fields have no initial values, so any field that was never set reads as null.
     */
    private String name;
    private String surname;
    private String position;
    private String company;
    private String website;
    private String facebook;
    private String snapchat;
    private String insta;
    private String twitter;
    private String email;
    private String phone;
    private String skype;
    /**
     * The only field that Contacts lacks. Its snake-case name is the stored key and also shapes
     * the accessor names getProfile_pic and setProfile_pic.
     */
    private String profile_pic;
    /**
     * Same camel-case key as in Contacts; a query must match its case.
     */
    private String linkedIn;
    /**
     * Changing the field list alters the stored schema, and Realm needs a migration for that once
     * a file already exists.
     */
    private String youtube;

    /**
     * On managed objects, the accessors go to the stored row rather than to this field.
     */
    public String getName() {
        return name;
    }

    /**
     * Setters on a managed object must run inside a Realm write transaction.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getSnapchat() {
        return snapchat;
    }

    public void setSnapchat(String snapchat) {
        this.snapchat = snapchat;
    }

    public String getInsta() {
        return insta;
    }

    public void setInsta(String insta) {
        this.insta = insta;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSkype() {
        return skype;
    }

    public void setSkype(String skype) {
        this.skype = skype;
    }

    /**
     * Returns the stored String as it is; what the value names is decided by whoever set it.
     */
    public String getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public String getLinkedIn() {
        return linkedIn;
    }

    public void setLinkedIn(String linkedIn) {
        this.linkedIn = linkedIn;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }
}
