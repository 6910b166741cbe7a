package dps.any.sdk;

import com.example.game.Engine;
import com.example.game.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

@RunWith(ScratchStartProbe.FreshRunner.class)
public class ScratchStartProbe {
    public static class FreshRunner extends RobolectricTestRunner {
        static int n;
        public FreshRunner(Class<?> c) throws InitializationError { super(c); }
        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquireClass("fresh.process" + (n++)).build();
        }
    }
    static void run() {
        long t = System.currentTimeMillis();
        Robolectric.buildActivity(GameActivity.class).setup();
        System.gc(); System.out.println("loader " + System.identityHashCode(Engine.class.getClassLoader()) + " mem " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1000000 + "MB t=" + (System.currentTimeMillis() - t));
    }
    @Test public void t00() { run(); }
    @Test public void t01() { run(); }
    @Test public void t02() { run(); }
    @Test public void t03() { run(); }
    @Test public void t04() { run(); }
    @Test public void t05() { run(); }
    @Test public void t06() { run(); }
    @Test public void t07() { run(); }
    @Test public void t08() { run(); }
    @Test public void t09() { run(); }
    @Test public void t10() { run(); }
    @Test public void t11() { run(); }
    @Test public void t12() { run(); }
    @Test public void t13() { run(); }
    @Test public void t14() { run(); }
    @Test public void t15() { run(); }
    @Test public void t16() { run(); }
    @Test public void t17() { run(); }
    @Test public void t18() { run(); }
    @Test public void t19() { run(); }
}
