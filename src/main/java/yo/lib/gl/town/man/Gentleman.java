/*
 * A man whose armature factory and name are both "gentleman".
 */
package yo.lib.gl.town.man;

import yo.lib.gl.town.creature.CreatureContext;

public class Gentleman extends Man {
    public Gentleman(CreatureContext context) {
        super(context, "gentleman");
    }
}
