/*
 * Reports whether the system lets this app post notifications by asking AppOpsManager for the
 * notification operation's mode. It reads the operation code and the check method through
 * reflection, then calls that method with this app's uid and package name. It needs only a
 * Context, and every call repeats the lookups. If a listed reflection step fails, it returns false
 * rather than throwing.
 */
package appin.apptweather.forecast.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationUtils {
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    private Context mContext;

    public NotificationUtils(Context context) {
        mContext = context;
    }

    /**
     * True only when the mode equals MODE_ALLOWED. Any other mode, or a caught reflection failure,
     * gives false.
     */
    public boolean isNotificationEnabled() {
        AppOpsManager manager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo applicationInfo = mContext.getApplicationInfo();
        String packageName = mContext.getApplicationContext().getPackageName();
        int uid = applicationInfo.uid;
        Class appOpsClass = null;
        // Looked up by reflection because these members are hidden from the public API
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
            // The field is static, so get ignores its argument and returns the boxed operation
            // code.
            int value = (int) opPostNotificationValue.get(Integer.class);
            // Arguments follow the looked-up signature (op, uid, package), and the boxed int
            // result is compared with MODE_ALLOWED.
            return ((int) checkOpNoThrowMethod.invoke(manager, value, uid, packageName) == AppOpsManager.MODE_ALLOWED);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Reached only after one of the caught exceptions. Any exception type not listed above
        // propagates to the caller.
        return false;
    }
}
