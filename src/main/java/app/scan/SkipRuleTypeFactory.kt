package app.scan

internal object SkipRuleTypeFactory : () -> Any
{
    // Each call returns a new LazyHolder; nothing is cached.
    override fun invoke(): Any = LazyHolder()
}
