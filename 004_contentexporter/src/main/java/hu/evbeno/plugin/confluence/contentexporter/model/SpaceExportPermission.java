/*
 * Holds one Boolean flag for export permission; being boxed, it reads null until its setter is
 * called.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

public class SpaceExportPermission {
    private Boolean spaceExportPermission;

    public Boolean getSpaceExportPermission() {
        return spaceExportPermission;
    }

    public void setSpaceExportPermission(Boolean spaceExportPermission) {
        this.spaceExportPermission = spaceExportPermission;
    }
}
