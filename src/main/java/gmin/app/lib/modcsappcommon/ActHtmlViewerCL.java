package gmin.app.lib.modcsappcommon;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.core.text.HtmlCompat;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Shows one text file, whose path arrives as "fp": an .html file rendered, any other as it is,
 * under its name and an OK button that closes it. "thx" is the theme index, as in PhotoView2ActCL.
 */
public class ActHtmlViewerCL extends ComponentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIutilsCL.setThemeCL(this, getIntent().getIntExtra("thx", -1));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_html_viewer_cl);
		UIutilsCL.setEdgeToEdge(this, R.id.act_layout);

		String path = getIntent().getStringExtra("fp");
		if (path != null && !path.isEmpty()) {
			File f = new File(path);
			((TextView) findViewById(R.id.title_tv)).setText(f.getName());
			try {
				String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
				((TextView) findViewById(R.id.content_tv)).setText(f.getName().toLowerCase().endsWith("html")
						? HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY) : text);
			} catch (Exception e) {
				((TextView) findViewById(R.id.content_tv)).setText(getString(R.string.text_failed));
			}
		}

		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { finish(); } });
	}
}
