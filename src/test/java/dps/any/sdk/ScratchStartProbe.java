package dps.any.sdk;

import com.example.game.Engine;
import com.example.game.GameActivity;
import com.example.game.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScratchStartProbe {
    @Test
    public void probe() throws Exception {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(GameActivity.class).setup();
        Thread.sleep(500);
        System.out.println("calls " + Engine.calls);
    }
}
