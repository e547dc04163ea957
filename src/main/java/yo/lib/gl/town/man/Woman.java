/*
 * A man whose armature factory and name are both "woman".
 */
package yo.lib.gl.town.man;

import yo.lib.gl.town.creature.CreatureContext;

public class Woman extends Man {
    public Woman(CreatureContext context) {
        super(context, "woman");
    }
}
