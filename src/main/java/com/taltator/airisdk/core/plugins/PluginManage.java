/*
 * Finds the SDK's optional plugin components at runtime by class name and keeps each one as a
 * shared instance, so the core library still runs when a plugin module is not packaged. Most
 * loaders use double-checked locking: a quick check without a lock, then a second check while
 * holding the PluginManage class lock before calling the plugin's static getInstance. All but the
 * Taltator loader make that call through reflection. A failed lookup is logged and leaves a null
 * field, so the next call tries again. Core, push and play-game components are referenced directly
 * and just delegate to their own getInstance.
 */
package com.taltator.airisdk.core.plugins;

import com.taltator.airisdk.core.plugins.analytics.IAnalyticsComponent;
import com.taltator.airisdk.core.plugins.core.CoreComponent;
import com.taltator.airisdk.core.plugins.pay.IPayComponent;
import com.taltator.airisdk.core.plugins.playgame.PlayGameComponent;
import com.taltator.airisdk.core.plugins.push.PushComponent;
import com.taltator.airisdk.core.plugins.third.ICustomerServiceComponent;
import com.taltator.airisdk.core.plugins.third.IThirdComponent;
import com.taltator.airisdk.core.plugins.third.email.TaltatorComponent;
import com.taltator.airisdk.core.utils.LogUtil;

import java.lang.reflect.Method;

public class PluginManage {
    /**
     * Every cached field is volatile so that a thread which reads a non-null value outside the
     * lock also sees the fully built instance.
     */
    private static volatile IAnalyticsComponent analyticsComponent;

    private static volatile IThirdComponent facebookComponent;
    private static volatile IThirdComponent amazonComponent;
    private static volatile IThirdComponent twitterComponent;
    private static volatile IThirdComponent googleEmailComponent;
    private static volatile IThirdComponent taltatorComponent;
    private static volatile IPayComponent payComponent;
    private static volatile ICustomerServiceComponent helpshiftComponent;

    public static ICustomerServiceComponent loadHelpshiftComponent() {
        if (helpshiftComponent == null) {
            synchronized (PluginManage.class) {
                if (helpshiftComponent == null) {
                    Object[] args = new Object[]{};
                    try {
                        // Class.forName fails here when the module is not on the classpath. If
                        // getInstance itself throws, the error arrives wrapped in
                        // InvocationTargetException, which is why the log prints getCause rather
                        // than the outer exception.
                        helpshiftComponent = (ICustomerServiceComponent) invokeStaticMethod("com.taltator.airisdk.plugins.customer.aihelp.AiHelpComponent", "getInstance", args);
                    } catch (Exception e) {
                        LogUtil.e("Helpshift模块 未集成" + "-getCause:" + e.getCause());
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        }
        return helpshiftComponent;
    }

    public static IAnalyticsComponent loadAnalyticsComponent() {
        if (analyticsComponent == null) {
            synchronized (PluginManage.class) {
                if (analyticsComponent == null) {
                    Object[] args = new Object[]{};
                    try {
                        analyticsComponent = (IAnalyticsComponent) invokeStaticMethod("com.taltator.airisdk.plugins.analytics.AnalyticsComponent", "getInstance", args);
                    } catch (Exception e) {
                        LogUtil.e("统计模块 未集成" + "-getCause:" + e.getCause());
                        return null;
                    }
                }
            }
        }
        return analyticsComponent;
    }

    public static IThirdComponent loadFacebookComponent() {
        if (facebookComponent == null) {
            synchronized (PluginManage.class) {
                if (facebookComponent == null) {
                    Object[] args = new Object[]{};
                    try {
                        facebookComponent = (IThirdComponent) invokeStaticMethod("com.taltator.airisdk.plugins.facebook.FacebookComponent", "getInstance", args);
                    } catch (Exception e) {
                        LogUtil.e("Facebook模块 未集成" + "-getCause:" + e.getCause());
                    }
                }
            }
        }
        // When the lookup failed, the field is still null, so null is returned and the next call
        // repeats the whole lookup.
        return facebookComponent;
    }

    public static IThirdComponent loadAmazonComponent() {
        if (amazonComponent == null) {
            synchronized (PluginManage.class) {
                if (amazonComponent == null) {
                    try {
                        amazonComponent = (IThirdComponent) invokeStaticMethod("com.taltator.airisdk.plugins.amazon.AmazonComponent", "getInstance", new Object[]{});
                    } catch (Exception e) {
                        LogUtil.e("亚马逊模块 未集成" + "-getCause:" + e.getCause());
                        return null;
                    }
                }
            }
        }
        return amazonComponent;
    }
    /**
     * The Taltator component is compiled in and called directly, so the catch only handles
     * exceptions thrown by its getInstance. It still follows the same double-checked pattern.
     */
    public static IThirdComponent loadTaltatorComponent() {
        if (taltatorComponent == null) {
            synchronized (PluginManage.class) {
                if (taltatorComponent == null) {
                    try {
                        taltatorComponent = TaltatorComponent.getInstance();
                    } catch (Exception e) {
                        LogUtil.e("Yostar模块 未集成" + "-getCause:" + e.getCause());
                    }
                }
            }
        }
        return taltatorComponent;
    }
    public static IThirdComponent loadTwitterComponent() {
        if (twitterComponent == null) {
            synchronized (PluginManage.class) {
                if (twitterComponent == null) {
                    Object[] args = new Object[]{};
                    try {
                        twitterComponent = (IThirdComponent) invokeStaticMethod("com.taltator.airisdk.plugins.twitter.TwitterComponent", "getInstance", args);
                    } catch (Exception e) {
                        LogUtil.e("Twitter模块 未集成" + "-getCause:" + e.getCause());
                    }
                }
            }
        }
        return twitterComponent;
    }

    public static IThirdComponent loadGoogleEmailComponent() {
        if (googleEmailComponent == null) {
            synchronized (PluginManage.class) {
                if (googleEmailComponent == null) {
                    Object[] args = new Object[]{};
                    try {
                        googleEmailComponent = (IThirdComponent) invokeStaticMethod("com.taltator.airisdk.plugins.google.email.GoogleEmailComponent", "getInstance", args);
                    } catch (Exception e) {
                        LogUtil.e("Google Email模块 未集成" + "-getCause:" + e.getCause());
                    }
                }
            }
        }
        return googleEmailComponent;
    }

    /**
     * There is no outer null check, so every call takes the lock and calls getInstance again,
     * overwriting the field. If a later call fails, the value stored by an earlier success stays
     * in place and is returned.
     */
    public static IPayComponent loadPayComponent() {
        synchronized (PluginManage.class) {
            Object[] args = new Object[]{};
            try {
                payComponent = (IPayComponent) invokeStaticMethod("com.taltator.airisdk.plugins.pay.PayComponent", "getInstance", args);
            } catch (Exception e) {
                LogUtil.e("Google Pay模块 未集成" + "-getCause:" + e.getCause());
            }
        }
        return payComponent;
    }

    /**
     * These three components are not cached here; callers get whatever each class's own
     * getInstance returns.
     */
    public static CoreComponent loadCoreComponent() {
        return CoreComponent.getInstance();
    }

    public static PushComponent loadPushComponent() {
        return PushComponent.getInstance();
    }

    public static PlayGameComponent loadAchievementComponent() {
        return PlayGameComponent.getInstance();
    }

    /**
     * Looks up a static method by name and calls it. Throws on a missing class, a missing method
     * or any error the method raises; every caller catches these.
     */
    private static Object invokeStaticMethod(String className, String methodName, Object[] args) throws Exception {
        Class<?> classType = Class.forName(className);
        // Parameter types come from the runtime classes of the arguments, so a boxed value matches
        // only a boxed parameter. For example, an Integer argument gives Integer.class and would
        // not match a method declared with int. A null element would throw NullPointerException.
        // The loaders always pass an empty array, so the length is 0 and the method with no
        // parameters is selected.
        Class<?>[] parameterTypes = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            parameterTypes[i] = args[i].getClass();
        }

        // getDeclaredMethod only finds methods declared on that exact class, not inherited ones.
        // setAccessible lets it call getInstance even if that method is not public.
        Method method = classType.getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(true);

        // The null target is accepted because the method is static.
        return method.invoke(null, args);
    }

}
