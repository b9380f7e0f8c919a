/*
 * Geometry.parse reads WIDTHxHEIGHT with either case of x and rejects shapes that are too small,
 * too big or malformed.
 */
package com.gartaren.villagerconnectfour.connectfour;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class GeometryTest {

    @Test
    void parseAcceptsOnlyShapesThatFit() {
        assertEquals(Geometry.STANDARD, Geometry.parse("7x6"));
        assertEquals(Geometry.STANDARD, Geometry.parse("7X6"));
        assertEquals(new Geometry(12, 4), Geometry.parse("12x4"));
        // 8 * (7 + 1) is exactly 64 bits.
        assertEquals(new Geometry(8, 7), Geometry.parse("8x7"));
        // 3x6 and 6x3 are too narrow or too low; 9x7 would need 9 * (7 + 1) = 72 bits.
        for (String bad : new String[]{"3x6", "6x3", "9x7", "abc", "7x"}) {
            assertThrows(IllegalArgumentException.class, () -> Geometry.parse(bad), bad);
        }
    }
}
