/*
 * Carries two Boolean flags for a user, admin and licensed. Being boxed, each reads null until its
 * setter is called.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

public class UserContext {
    private Boolean admin;
    private Boolean licensed;

    public Boolean getAdmin() {
        return admin;
    }

    public void setAdmin(Boolean admin) {
        this.admin = admin;
    }

    public Boolean getLicensed() {
        return licensed;
    }

    public void setLicensed(Boolean licensed) {
        this.licensed = licensed;
    }
}
