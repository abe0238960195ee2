/*
 * Kotlin compiler plugin registrar that reads the experimental flag from the compiler
 * configuration and passes it, with the project, to the view extension registration.
 */
package ralvirix.voceqpad.build;

import com.intellij.mock.MockProject;
import org.jetbrains.kotlin.android.synthetic.AndroidComponentRegistrar;
import org.jetbrains.kotlin.android.synthetic.AndroidConfigurationKeys;
import org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar;
import org.jetbrains.kotlin.config.CompilerConfiguration;

/**
 * Registers kotlinx.android.synthetic the way kotlin-android-extensions did before Kotlin 1.8,
 * whose registrar now reports "plugin is no longer supported" as an error before doing the same.
 */
@SuppressWarnings("deprecation")
public class KaeRegistrar implements ComponentRegistrar {
    @Override
    public void registerProjectComponents(MockProject project, CompilerConfiguration configuration) {
        // Only the exact string "true" turns experimental mode on; a missing key gives null and so
        // false.
        boolean experimental = "true".equals(configuration.get(AndroidConfigurationKeys.INSTANCE.getEXPERIMENTAL()));
        AndroidComponentRegistrar.Companion.registerViewExtensions(configuration, experimental, project);
    }
}
