/*
 * Base for the app's activities. It forwards creation, resume, pause, stop and activity results to
 * matching static calls on b. At start it calls b.e only when AppUtils reports the cooldown over
 * and adsEnabled is true. It also offers a back-button handler that finishes the activity, and a
 * short toast helper.
 */
package com.elribex.music.player.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.android.client.b;
import com.elribex.music.player.util.AppUtils;

public abstract class BaseActivity extends AppCompatActivity
{
    public void onButtonBack(View view)
    {
        finish();
    }

    /**
     * Read on every onStart, so a subclass that sets it false before then skips the b.e call.
     */
    public boolean adsEnabled = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        b.a(this, new b.a());
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if (AppUtils.isCooldownOver())
        {
            if (adsEnabled)
            {
                b.e();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        b.b(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        b.c();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        b.b();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The result reaches b before the superclass handles it.
        b.a(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    public final void showToast(int resId)
    {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
}
