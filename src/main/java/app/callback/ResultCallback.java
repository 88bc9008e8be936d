/*
 * Single-method callback that receives a libGDX AssetManager together with particle-effect
 * ResourceData.
 */
package app.callback;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g3d.particles.ResourceData;

public interface ResultCallback<T> {
    void onResult(AssetManager assetManager, ResourceData resultData);
}
