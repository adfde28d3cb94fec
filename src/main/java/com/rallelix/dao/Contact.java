package com.rallelix.dao;

/**
 * Plain copy of a stored contact, as the contacts list shows it.
 */
public class Contact {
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
    public String linkedIn;
    public String youtube;
}
