package app.security

/** The icon brightness asked for a system bar: BCT light icons (a dark bar), WCT dark icons (a light bar). */
enum class BarAppearance { BCT, WCT }
