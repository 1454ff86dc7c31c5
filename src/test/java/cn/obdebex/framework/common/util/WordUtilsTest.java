/*
 * Renders the card.ftl template with one name value through WordUtils, checks that the produced
 * file is Word XML containing the filled-in text run, and deletes the file afterwards.
 */
package cn.obdebex.framework.common.util;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

public class WordUtilsTest {

	@Test
	public void docFromTemplate() throws Exception {
		File doc = WordUtils.createDoc(Collections.singletonMap("name", "张三"), "card.ftl", "/cn/obdebex/framework/example");
		try {
			String text = new String(Files.readAllBytes(doc.toPath()), StandardCharsets.UTF_8);
			assertTrue(text, text.startsWith("<?xml") && text.contains("<w:t>客户：张三</w:t>"));
		} finally {
			doc.delete();
		}
	}
}
