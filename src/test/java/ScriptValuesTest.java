/*
 * Unit checks of the script value types, with no movie playing except for theTime. It covers
 * linear and property lists, points and rects, integer lists, LVal conversions and comparisons,
 * and empty or missing lookups. The num and sym helpers shorten value construction. timeAt changes
 * the default time zone, so its test restores it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class ScriptValuesTest {
    static LVal num(int n) { return LVal.newLInteger(n); }
    static LVal sym(String s) { return LVal.newLSymbol(s); }

    @Test
    void aLinearListGetsSetsAddsFindsAndDeletesByOneBasedPosition() {
        LList list = new LList(new LVal[] { num(10), num(20) });
        list.append(num(30));
        list.addAt(1, num(5));
        // Setting position 6 of a four-item list pads position 5 with 0.
        list.setAt(6, LVal.newLString("six"));
        assertEquals("[5, 10, 20, 30, 0, \"six\"]", list.asString());
        assertEquals(6, list.count());
        assertEquals(20, list.getAt(3).asInt());
        // getOne gives the one-based position of 30, which is 4.
        assertEquals(4, list.getOne(num(30)).asInt());
        list.deleteAt(1);
        list.deleteOne(num(30));
        assertEquals("[10, 20, 0, \"six\"]", list.asString());
        // Adding lists pairs items only up to the shorter length: 1+10 and 2+20.
        assertEquals("[11, 22]", new LList(new LVal[] { num(1), num(2) }).add(list).asString());
        assertEquals("[3, 6]", new LList(new LVal[] { num(1), num(2) }).multiply(num(3)).asString());
        assertTrue(list.ilk(sym("list")));
    }

    @Test
    void aPropertyListKeepsKeysAndValuesInPairs() {
        PList props = new PList();
        props.addProp(sym("a"), num(1));
        props.addProp(sym("b"), num(2));
        props.setaProp(sym("c"), num(3));
        // setProp finds the key a when given A, changing its value and also the printed key.
        props.setProp(sym("A"), num(100));
        assertEquals("[A:100, b:2, c:3]", props.asString());
        assertEquals(2, props.getProp(sym("b")).asInt());
        assertEquals(3, props.getaProp(sym("c")).asInt());
        // getPropAt gives the key at a position, and getOne gives the key that holds a value.
        assertEquals("c", props.getPropAt(3).asString());
        assertEquals("b", props.getOne(num(2)).asString());
        assertEquals(2, props.findPos(sym("b")));
        props.deleteProp(sym("b"));
        assertEquals("[A:100, c:3]", props.asString());
        // Adding a number adds it to each value.
        assertEquals("[A:101, c:4]", props.add(num(1)).asString());
        assertTrue(props.ilk(sym("propList")));
    }

    @Test
    void pointsAndRectsDoArithmeticCompareAndPrint() {
        LPoint point = new LPoint(2, 5);
        // 3 is added to both coordinates: (2+3, 5+3).
        assertEquals("point(5, 8)", point.add(num(3)).asString());
        assertEquals("point(1, 3)", point.subtract(new LPoint(1, 2)).asString());
        // A point equals a two-item list with the same values.
        assertTrue(point.equals(new LList(new LVal[] { num(2), num(5) })));
        assertEquals("point(-2, -5)", num(0).subtract(point).asString());
        LRect rect = new LRect(10, 20, 40, 60);
        assertEquals("rect(10, 20, 40, 60)", rect.asString());
        assertEquals(40, rect.accessProp("right", null, null).asInt());
        rect.accessProp("bottom", num(80), null);
        // Once bottom becomes 80, height is 80 - 20 = 60.
        assertEquals(60, rect.accessProp("height", null, null).asInt());
        // A rect plus a point gives a point built from the rect's first two values: (10+2, 20+5).
        assertEquals("point(12, 25)", rect.add(point).asString());
        assertEquals("rect(11, 21, 41, 81)", rect.add(num(1)).asString());
        // Items 3 and 1 are right and left, so the difference is 40 - 10.
        assertEquals(30, rect.getAt(3).subtract(rect.getAt(1)).asInt());
        // Dividing by 0.5 doubles each value, and the result keeps its type, rect or point.
        assertEquals("rect(20, 40, 80, 160)", rect.divide(LVal.newLDouble(0.5)).asString());
        assertEquals("point(4, 10)", point.divide(LVal.newLDouble(0.5)).asString());
    }

    @Test
    void paddingSlotsLeaveMinMaxAndLastWorking() {
        LList list = new LList(new LVal[] { num(5) });
        // Position 2 becomes padding; min is still 5 and max is 7, so the padding is not read as
        // 0.
        list.setAt(3, num(7));
        assertEquals(7, list.max().asInt());
        assertEquals(5, list.min().asInt());
        IList ints = new IList();
        ints.setAt(3, 9);
        ints.deleteAt(3);
        // Once the only set value is deleted, getLast gives 0.
        assertEquals(0, ints.getLast());
    }

    @Test
    void theTimeCallsTheMidnightHourAMAndTheNoonHourPM() {
        TimeZone zone = TimeZone.getDefault();
        try {
            assertEquals("12:30 AM", timeAt(30));
            assertEquals("12:30 PM", timeAt(12 * 60 + 30));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** theTime in a zone whose clock now shows the given minute of the day. */
    static String timeAt(int minuteOfDay) {
        // The offset in minutes from UTC makes the local clock show minuteOfDay, kept within -720
        // to 719. For example, at 23:50 UTC (minute 1430) with a target of 30, floorMod(30 - 1430
        // + 720, 1440) - 720 = 40, giving GMT+00:40.
        int offset = Math.floorMod(minuteOfDay - (int) (System.currentTimeMillis() / 60000 % 1440) + 720, 1440) - 720;
        // The offset is written as a GMT+hh:mm custom zone id, at most 12 hours either way.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
        return new MyMovie().theTime();
    }

    @Test
    void valuesConvertCompareAndKeepTheirIlk() {
        assertEquals("integer", LVal.value("12").ilk().asString());
        // A leading space makes the text read as a float rather than an integer.
        assertEquals("float", LVal.value(" 12").ilk().asString());
        assertEquals("symbol", LVal.value("#go").ilk().asString());
        assertEquals("text", LVal.value("\"text\"").asString());
        // Integer by integer truncates, so 7 / 2 = 3; a float operand gives 3.5.
        assertEquals(3, num(7).divide(num(2)).asInt());
        assertEquals(3.5, num(7).divide(LVal.newLDouble(2)).asDouble());
        // A number plus a non-numeric string gives the float 3.0, while a string on the left gives
        // LVoid.
        assertEquals(3.0, num(3).add(LVal.newLString("abc")).asDouble());
        assertEquals(LVal.LVoid, LVal.newLString("abc").add(num(3)));
        // String comparison ignores case, and a numeric string equals a number of the same value;
        // the symbol foo does not equal the string foo.
        assertTrue(LVal.newLString("ABC").equals(LVal.newLString("abc")));
        assertTrue(LVal.newLString("3.0").equals(num(3)));
        assertFalse(sym("foo").equals(LVal.newLString("foo")));
        assertTrue(num(2).less(num(3)));
    }

    @Test
    void anEmptyListAndAMissingPropertyGiveNothingWithoutFailing() {
        LList empty = new LList();
        assertEquals("[]", empty.asString());
        // Out-of-range reads give null, and getOne with no match gives 0.
        assertNull(empty.getAt(1));
        assertNull(empty.min());
        assertEquals(0, empty.getOne(num(1)).asInt());
        empty.deleteAt(1);
        assertEquals(0, empty.count());
        PList props = new PList();
        props.addProp(sym("a"), num(1));
        assertNull(props.getProp(sym("missing")));
        // getaProp on a missing key gives a value of type NULL rather than null.
        assertEquals(LVal.NULL, props.getaProp(sym("missing")).type);
        assertNull(props.accessProp("missing", null, null));
        assertNull(props.getPropAt(2));
        props.setProp(sym("missing"), num(2));
        // Neither setProp nor deleteProp on a missing key fails, and the list is left as [a:1].
        props.deleteProp(sym("missing"));
        assertEquals("[a:1]", props.asString());
    }
}
