/*
 * Part of the RenderScript runtime stand-in: a ScriptC loads without a compiled script (there is
 * none to run on the JVM) and gets its id from RenderScriptStandIn, which carries out its kernels.
 */
package stubs.renderscript;

import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(ScriptC.class)
public class ScriptCStandIn {

    @Implementation
    protected static long internalStringCreate(RenderScript rs, String resName, byte[] bitcode) {
        return ((RenderScriptStandIn) Shadow.extract(rs)).newScript();
    }
}
