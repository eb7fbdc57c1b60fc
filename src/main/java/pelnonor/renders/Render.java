/*
 * Contract for objects that draw themselves onto a supplied AWT Graphics context.
 */
package pelnonor.renders;

import java.awt.Graphics;

public interface Render {

	void render(Graphics g);
}
