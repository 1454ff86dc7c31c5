package cn.obdebex.framework.common.util;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class WordUtils {

	public static File createDoc(Map<?, ?> dataModel, String templateName,
			String templatePath) {
		try {
			Configuration config = new Configuration();

			config.setDefaultEncoding("utf-8");

			// Templates are loaded from the classpath under templatePath, relative to WordUtils.
			config.setClassForTemplateLoading(WordUtils.class, templatePath);

			Map root = new HashMap();
			Template t = config.getTemplate(templateName);

			// Writes temp0.doc to temp99999.doc in the working directory; the caller owns and
			// deletes the file.
			String fileName = "temp" + (int) (Math.random() * 100000.0D)
					+ ".doc";
			File outFile = new File(fileName);
			Writer out = new OutputStreamWriter(new FileOutputStream(outFile),
					"utf-8");

			boolean done = false;
			try {
				t.process(dataModel, out);
				out.close();
				done = true;
			} finally {
				out.close();
				if (!done) {
					outFile.delete();
				}
			}
			return outFile;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
	}
}
