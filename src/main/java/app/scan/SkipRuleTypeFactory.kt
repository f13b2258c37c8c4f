package app.scan

internal object SkipRuleTypeFactory : () -> SkipRuleStore
{
    // Each call returns a new SkipRuleStore; the lazy that calls this keeps the one it gets.
    override fun invoke(): SkipRuleStore = SkipRuleStore()
}
