// Stand-in for Fabric Loader, which is not served here: the game class loader (child-first, woven by Mixin).
// Class bytes come from the parent's resources; resources themselves are answered by the parent.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;

class GameClassLoader extends ClassLoader {
    private static final String[] PARENT_PREFIXES = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.",
        "net.fabricmc.loader.impl.launch."
    };

    GameClassLoader(ClassLoader parent) {
        super("stand-in-game", parent);
    }

    private static boolean fromParent(String name) {
        if (name.startsWith("org.spongepowered.asm.synthetic.")) {
            return false;
        }
        for (String prefix : PARENT_PREFIXES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike ClassLoader's default parent-first order, only names that fromParent accepts reach
     * the parent; every other class is defined here from transformed bytes, with no fallback to
     * the parent.
     */
    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (fromParent(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = findClass(name);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes;
        try {
            bytes = StandInLauncher.transform(name, StandInMixinService.readClassBytes(name));
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        return defineClass(name, bytes, 0, bytes.length);
    }
}
