package crypto

/** A block of bytes handed to a digest (ActionRunner 15 feeds [value] to it). */
class Payload(val value: ByteArray)
