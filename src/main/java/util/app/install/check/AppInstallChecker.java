/*
 * Reports whether the package manager knows a package name: a lookup that succeeds means
 * installed, and NameNotFoundException means not installed.
 */
package util.app.install.check;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether an app is installed on this device.
 */
public class AppInstallChecker {
    private Context context;

    public AppInstallChecker(Context context) {
        this.context = context;
    }

    public boolean isInstalled(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
