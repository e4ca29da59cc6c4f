// Stand-in for the Cocos2d-x engine's GL surface view: draws nothing, holds the engine's text input field.
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Extends a plain View that draws nothing, where the engine's class extends GLSurfaceView.
 */
public class Cocos2dxGLSurfaceView extends View {
    private TextView editText;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public TextView getCocos2dxEditText() {
        return editText;
    }

    public void setCocos2dxEditText(TextView editText) {
        this.editText = editText;
    }
}
