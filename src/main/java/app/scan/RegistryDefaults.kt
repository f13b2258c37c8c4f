package app.scan

/** The one instance Registry keeps as its defaults holder (Registry.defaults); it carries no state of its own. */
object RegistryDefaults
