/*
 * Registers a class under a local !name YAML tag, so SnakeYAML builds that class when it loads a
 * node with that tag.
 */
package me.selderix.simplekits;

import org.yaml.snakeyaml.TypeDescription;
import org.yaml.snakeyaml.constructor.Constructor;

public class CustomConstructor extends Constructor {

    /**
     * After this, the local tag !name in the YAML loads as the given class.
     */
    public void addClassInfo(String name, Class<?> type) {
        addTypeDescription(new TypeDescription(type, "!" + name));
    }

}
