/*
 * Checks the utility classes directly, without any screens: reading values out of JSON text,
 * validating input, filling message templates, and listing files recursively, each case pinned to
 * a concrete input and its expected text or result.
 */
package org.syvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.syvotra.utils.GetValueUtil;
import org.syvotra.utils.JSONUtils;
import org.syvotra.utils.MyValidateHelp;
import org.syvotra.utils.SyvotraHelp;

public class RulesTest {

	@Test
	public void jsonValuesAreTextAndNeverNull() {
		// A number comes back as text, while a JSON null, a missing key or the text "null" each
		// come back as "".
		assertEquals("0", JSONUtils.GetValueByColum("{\"UserID\":0}", "UserID"));
		assertEquals("", JSONUtils.GetValueByColum("{\"IDNO\":null}", "IDNO"));
		assertEquals("", JSONUtils.GetValueByColum("{\"a\":1}", "UserID"));
		assertEquals("", JSONUtils.GetValueByColum("null", "value"));
		// getValue reads the "value" member of an object, passes a bare number through, strips the
		// quotes from a quoted string, and returns "" for empty input.
		assertEquals("1", JSONUtils.getValue("{\"value\":\"1\"}"));
		assertEquals("31", JSONUtils.getValue("31"));
		assertEquals("400", JSONUtils.getValue("\"400\""));
		assertEquals("", JSONUtils.getValue(""));
	}

	@Test
	public void validation() {
		MyValidateHelp v = new MyValidateHelp();
		// A mobile number needs 11 digits and must start with 1; ten digits fails, and so does a
		// leading 2.
		assertTrue(v.isMobileNO("13800000001"));
		assertFalse(v.isMobileNO("1380000000"));
		assertFalse(v.isMobileNO("23800000001"));
		// A password needs both letters and digits; letters only or digits only fails, and so does
		// "ab12" at four characters.
		assertTrue(v.isPwd("abc123"));
		assertFalse(v.isPwd("123456"));
		assertFalse(v.isPwd("abcdef"));
		assertFalse(v.isPwd("ab12"));
		// A name must be at least two Chinese characters; one character or Latin letters fail.
		assertTrue(v.checkNameChese("张三"));
		assertFalse(v.checkNameChese("张"));
		assertFalse(v.checkNameChese("Zhang"));
		assertTrue(SyvotraHelp.checkIncludeChinese("鲁M12345"));
		assertFalse(SyvotraHelp.checkIncludeChinese("M12345"));
	}

	@Test
	public void formatKeepsFullPrecision() {
		// The doubles keep all six decimals rather than being rounded, and they are filled into
		// the {0} and {1} places.
		assertEquals("(117.988123,37.381234)", SyvotraHelp.Format("({0},{1})", 117.988123, 37.381234));
		assertEquals("[1]:黄河路 \n", SyvotraHelp.Format("[{0}]:{1} \n", 1, "黄河路"));
	}

	/**
	 * A fresh folder is made for each test and removed afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void getFileListsTheFilesOfAFolderAndItsSubfolders() throws Exception {
		tmp.newFile("a.jpg");
		tmp.newFolder("sub");
		tmp.newFile("sub/b.jpg");
		// Files in subfolders count but the folders themselves do not: a.jpg plus sub/b.jpg gives
		// 2.
		assertEquals(2, new GetValueUtil().getFile(tmp.getRoot()).size());
	}
}
