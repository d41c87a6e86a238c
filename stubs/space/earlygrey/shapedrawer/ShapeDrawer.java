// Stand-in for shapedrawer's ShapeDrawer (space.earlygrey:shapedrawer), which no registry here
// serves: the game only constructs it.
package space.earlygrey.shapedrawer;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class ShapeDrawer {

    public ShapeDrawer(Batch batch, TextureRegion region) {
    }
}
