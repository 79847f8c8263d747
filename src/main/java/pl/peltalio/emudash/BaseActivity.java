/*
 * Base fragment activity whose onCreate first runs the subclass's initUI hook and only then the
 * framework's onCreate.
 */
package pl.peltalio.emudash;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class BaseActivity extends FragmentActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initUI();
        super.onCreate(savedInstanceState);

    }

    abstract protected void initUI();

}
