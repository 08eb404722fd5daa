package com.torrorel.ethiochef;

import androidx.core.content.FileProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.torrorel.ethiochef.Provders.CategoryProvider;
import com.torrorel.ethiochef.Provders.FoodProvider;
import com.torrorel.ethiochef.utils.Subscription;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Executors;

import standin.Backend;

/**
 * The host's part, for the start and the tests: each run is a fresh process of the app, pointed
 * at the backend stand-in, with WorkManager set up as its startup provider would on a device.
 */
public class HostApp extends MyApp {
    @Override
    public void onCreate() {
        super.onCreate();
        // Retrofit delivers callbacks on the main thread only on Android's VM, which it knows by
        // this property; the JVM keeps its own name for everything else.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        // A device's primary external storage, which the host leaves out; FileProvider's roots
        // are those of this process.
        ShadowEnvironment.addExternalDir("emulated");
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        FoodProvider.foodProvider = null;
        CategoryProvider.categoryProvider = null;
        Subscription.subscription = null;
        try {
            Backend.start().reset();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Configuration configuration = new Configuration.Builder().setDefaultProcessName(getPackageName())
                .setExecutor(Executors.newSingleThreadExecutor()).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(this, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
    }
}
