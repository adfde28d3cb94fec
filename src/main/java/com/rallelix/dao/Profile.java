package com.rallelix.dao;

/**
 * Plain copy of a stored profile, as the profile list and the switch dialog use it.
 */
public class Profile {
    public String name;
    public String surname;
    public String position;
    public String company;
    public String website;
    public String facebook;
    public String snapchat;
    public String insta;
    public String twitter;
    public String email;
    public String phone;
    public String skype;
    public String profile_pic;
    public String linkedIn;
    public String youtube;
}
