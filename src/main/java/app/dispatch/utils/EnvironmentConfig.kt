package app.dispatch.utils

object EnvironmentConfig {
    /** The environment that changeEnv stored, "uat" until one is. */
    fun getEnvironment(): String = MmkvStore.getString("key_env") ?: "uat"
}
