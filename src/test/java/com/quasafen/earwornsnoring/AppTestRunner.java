package com.quasafen.earwornsnoring;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all 15 ships a few legacy org.apache.http classes (conn.ssl.*, conn.scheme.*, params.*,
 * ConnectTimeoutException). Robolectric's sandbox loads acquired classes from android-all first, so
 * httpclient 4.5.x then mixes with those and fails (NoSuchFieldError: INSTANCE in SSLConnectionSocketFactory).
 * Leaving org.apache.http to the application class loader makes all of it come from httpclient/httpcore,
 * provided those jars precede android-all on the test class path (declared first in the pom).
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
