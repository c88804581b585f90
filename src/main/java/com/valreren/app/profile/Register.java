/*
 * Holds the values of a profile registration form as plain mutable fields, with a getter and
 * setter for each. It can start empty or be pre-filled from an Attendee, and callers then read and
 * write the fields through the accessors. Nothing here validates or compares the values, so
 * password and repeatPassword are stored independently of each other.
 */
package com.valreren.app.profile;

import com.valreren.app.model.Attendee;

import java.io.File;

public class Register {
    /**
     * Fields are package-private, so classes in this package can read or change them without going
     * through the accessors.
     */
    String email;
    String name;
    String title;
    String company;
    String bio;
    String web;
    String socialNetTwitter;
    String socialNetFacebook;
    String socialNetLinkedin;
    String socialNetInstagram;
    String socialNetYoutube;
    String socialNetOther;
    /**
     * Kept as a File reference only; no file is opened or checked when it is set.
     */
    File photo;
    String password;
    String repeatPassword;


    /**
     * Leaves every field null, including the photo, for a form that is filled in entirely through
     * the setters.
     */
    public Register(){

    }

    /**
     * Pre-fills only email, name, title, bio and web, with web taken from the attendee's url.
     * Company, all social-network fields, photo and both password fields stay null until they are
     * set. A null attendee makes the first assignment throw.
     */
    public Register(Attendee attendee) {
        this.email = attendee.email;
        this.name = attendee.name;
        this.title = attendee.title;
        this.bio = attendee.bio;
        this.web = attendee.url;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getSocialNetTwitter() {
        return socialNetTwitter;
    }

    public void setSocialNetTwitter(String socialNetTwitter) {
        this.socialNetTwitter = socialNetTwitter;
    }

    public String getSocialNetFacebook() {
        return socialNetFacebook;
    }

    public void setSocialNetFacebook(String socialNetFacebook) {
        this.socialNetFacebook = socialNetFacebook;
    }

    public String getSocialNetLinkedin() {
        return socialNetLinkedin;
    }

    public void setSocialNetLinkedin(String socialNetLinkedin) {
        this.socialNetLinkedin = socialNetLinkedin;
    }

    public String getSocialNetInstagram() {
        return socialNetInstagram;
    }

    public void setSocialNetInstagram(String socialNetInstagram) {
        this.socialNetInstagram = socialNetInstagram;
    }

    public String getSocialNetYoutube() {
        return socialNetYoutube;
    }

    public void setSocialNetYoutube(String socialNetYoutube) {
        this.socialNetYoutube = socialNetYoutube;
    }

    public String getSocialNetOther() {
        return socialNetOther;
    }

    public void setSocialNetOther(String socialNetOther) {
        this.socialNetOther = socialNetOther;
    }

    public File getPhoto() {
        return photo;
    }

    public void setPhoto(File photo) {
        this.photo = photo;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRepeatPassword() {
        return repeatPassword;
    }

    public void setRepeatPassword(String repeatPassword) {
        this.repeatPassword = repeatPassword;
    }
}
