/*
 * Shows the about text as the activity's only view, a single TextView set straight into the
 * content area with no layout file.
 */
package tk.zenvelio.supererase;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class About extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.about_text);
        setContentView(text);
    }
}
