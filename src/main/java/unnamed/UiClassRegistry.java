package unnamed;

import java.util.HashMap;
import java.util.Map;

public abstract class UiClassRegistry extends ServiceLocator {
	private final Map uiClasses;

	public static Class uiKeyClass;

	public static Class uiClass;

	public static Class defaultKeyClass;

	public static Class defaultUiClass;

	public static Class baseUiClass;

	public final synchronized void registerUi(final String s, final Class clazz) {
		if (s == null) {
			throw new NullPointerException("uiClassID");
		}
		final Class baseClass = (baseUiClass != null) ? baseUiClass : (baseUiClass = de.schlichtherle.key.PromptingKeyProviderUI.class);
		if (!baseClass.isAssignableFrom(clazz)) {
			throw new IllegalArgumentException(clazz.getName() + " must be PromptingKeyProviderUI or a subclass!");
		}
		try {
			clazz.getConstructor((Class[]) null);
		} catch (NoSuchMethodException cause) {
			final IllegalArgumentException iae = new IllegalArgumentException(clazz.getName() + " (no public nullary constructor)");
			iae.initCause(cause);
			throw iae;
		}
		this.uiClasses.put(s, clazz);
	}

	public static void reset(boolean flag) {
		resetDefaults();
	}

	public UiClassRegistry() {
		this.uiClasses = new HashMap();
		this.mapType((uiKeyClass != null) ? uiKeyClass : (uiKeyClass = de.schlichtherle.key.KeyProvider.class), (uiClass != null) ? uiClass : (uiClass = de.schlichtherle.key.PromptingKeyProvider.class));
		this.mapType((defaultKeyClass != null) ? defaultKeyClass : (defaultKeyClass = de.schlichtherle.key.AesKeyProvider.class), (defaultUiClass != null) ? defaultUiClass : (defaultUiClass = de.schlichtherle.key.PromptingAesKeyProvider.class));
	}

	public static Class loadClass(final String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
