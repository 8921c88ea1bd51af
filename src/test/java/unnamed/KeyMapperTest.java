package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Multi-tap letters typed on the number keys to search the city and currency lists. */
public class KeyMapperTest {

    @Test
    public void repeatedKeyCyclesItsLettersAndAnotherKeyRestarts() {
        // As the emulator harness does: the table is chosen by the locale's language.
        System.setProperty("microedition.locale", "en");
        LocaleHelper.instance.getLocaleSuffix();
        int[] state = {-1, 0};
        StringBuilder typed = new StringBuilder();
        for (char key : "22223777779".toCharArray()) {
            typed.append(KeyMapper.nextChar(key, state));
        }
        assertEquals("ABCADPQRSPW", typed.toString());
        // A key without letters gives 0 and keeps the state, so 9 goes on to X.
        assertEquals(0, KeyMapper.nextChar('1', state));
        assertEquals('X', KeyMapper.nextChar('9', state));
    }
}
