/*
 * Saves a longer text and then a shorter one under one name and expects only the second back.
 * After deletion it expects an empty string, not null.
 */
package tvcontroller.sdk.tv.other;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Test
    public void savedTextIsReplacedReadBackAndDeleted() {
        FileUtil.saveFile("a longer first text", "tvinfo.txt");
        FileUtil.saveFile("second", "tvinfo.txt");
        assertEquals("second", FileUtil.getFile("tvinfo.txt"));

        FileUtil.deletefile("tvinfo.txt");
        assertEquals("", FileUtil.getFile("tvinfo.txt"));
    }
}
