package app.component

/** One running view effect (a SpecialEffectsInfo): the operation it belongs to and the controller running it. */
class EffectsInfo(val operation: FragmentOperation, val controller: EffectsController)
