// Stand-in for the app.permission library (served by no registry): the permissions asked for together.
package app.permission.model;

public class PermissionRequest {
    public final String[] permissions;

    public PermissionRequest(String[] permissions) {
        this.permissions = permissions;
    }
}
