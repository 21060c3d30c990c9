package galverel.decodersdk;

public enum ECLevel {
    L(0x01), M(0x00), Q(0x03), H(0x02);

    private final int bits;

    ECLevel(int bits) {
        this.bits = bits;
    }
    
    public int getBits() {
        return bits;
    }
    
    /**
     * <P>Obtain the corresponding {@link ECLevel} based on 2 bits (bits).</P>
     *
     *  @param bits input two bits of data
     *  @return corresponding {@link ECLevel}
     */
    public static ECLevel getLevel(int bits) {
        // Only 0 to 3 are valid; anything else throws.
        if (bits < 0 || bits >= LEVELS.length) {
            throw new IllegalArgumentException();
        }
        return LEVELS[bits];
    }

    /**
     * Indexed by the two-bit value, so the order differs from the declaration order: bits 0 gives
     * M, 1 L, 2 H, 3 Q.
     */
    private static final ECLevel[] LEVELS = { M, L, H, Q };
}
