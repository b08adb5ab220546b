/*
 * Shows the vault's stored accounts as a four-column grid of icons and routes taps to the shared
 * library screens. onCreate sets the global Common configuration, opens the database, and either
 * sends an empty vault to the intro screen or inflates the sized grid page. onResume then reloads
 * Common.miriVOs from the database, rebuilds the GridItem list and installs a fresh ImageAdapter.
 * Grid positions start at 0 while Common.miriVOs is read with keys from 1, so every handler adds
 * one. A tap opens PasswordActivity for that account, and a confirmed long press deletes it and
 * reruns onResume.
 */
package com.dorlatec.MiriTokenVault;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dorlatec.MiriTokenVault.biz.MiriVaultDBHandler;
import com.dorlatec.mirilib.activity.MiriIntroActivity;
import com.dorlatec.mirilib.activity.PasswordActivity;
import com.dorlatec.mirilib.activity.StepOneActivity;
import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.MiriDB;
import com.dorlatec.mirilib.common.MiriProduct;
import com.dorlatec.mirilib.common.MiriVO;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemLongClickListener {
    private GridView gridview;
    private LinearLayout pageLayout;
    private Button addNew;
    private int width;
    private int height;
    /**
     * Rebuilt by reLoadIconsData on each resume; entry n shows the account stored under key n + 1.
     */
    private ArrayList<GridItem> data = new ArrayList<>();
    private ImageAdapter gridviewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The global configuration is assigned before the first Common.getDatabaseObject call in
        // this activity.
        Common.PRODUCT = MiriProduct.MiriToken;
        Common.isVault = true;
        Common.DB_CLASS = MiriVaultDBHandler.class;
        Common.HOME_CLASS = MainActivity.class;
        MiriDB db = Common.getDatabaseObject(this);
        Common.stopTimer();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Below Jelly Bean a window flag hides the status bar; later versions use the decor view's
        // system UI flag instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            // Hide the status bar.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        // Size the page to the full screen height, keeping a 508:320 aspect ratio.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int pageWidth = 508, pageHeight = 320;
        height = displayMetrics.heightPixels;
        // On a 1080-pixel-high screen this gives 508 * 1080 / 320 = 1714 after integer truncation,
        // so the page is 1714 wide and 1080 high.
        pageWidth = (pageWidth * height) / pageHeight;
        pageHeight = height;
        width = pageWidth;
        // With no database object no layout is set, so gridview stays null.
        if (db == null) {
            Log.e("MainActivity", "DataBase object not created");
            Common.showDialog("Internal Error! Not able to open Database.", MainActivity.this);
        } else {
            Common.reload(db);

            // An empty vault goes to the intro screen without setting a layout, leaving gridview
            // null, which onResume checks for.
            if (Common.miriVOs.size() == 0) {
                Log.e("MainActivity", "size====" + Common.miriVOs.size());
                startActivity(new Intent(this, MiriIntroActivity.class));
            } else {
                Log.e("MainActivity", "size====" + Common.miriVOs.size());
                setContentView(R.layout.activity_main);
                addNew = findViewById(R.id.btn_add_new);
                gridview = findViewById(R.id.gridview);
                pageLayout = findViewById(R.id.page_three_id);
                // The page layout gets the pixel size computed above.
                ViewGroup.LayoutParams pageParams = pageLayout.getLayoutParams();
                pageParams.height = pageHeight;
                pageParams.width = pageWidth;
                gridview.setNumColumns(4);
                gridview.setOnItemLongClickListener(this);
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // Grid position 0 is the account under key 1, and the same key goes to
                        // PasswordActivity as the miriposition extra.
                        MiriVO mirivo = Common.miriVOs.get(position + 1);
                        Log.e("MainActivity", "account number=====" + mirivo.getAccountNumber() + "app failures" + mirivo.getMaxAppFailures());
                        Intent intent = new Intent(MainActivity.this, PasswordActivity.class);
                        intent.putExtra("miriposition", position + 1);
                        startActivity(intent);
                    }
                });
                Log.e("MainActivity", "Get All Records: " + Common.miriVOs);
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        Common.stopTimer();
        // Reloading here picks up changes made since the last load, including deletions from
        // deleteItem, before the grid is rebuilt.
        Common.reload(Common.getDatabaseObject(this));
        reLoadIconsData();
        if (Common.miriVOs.size() == 0) {
            startActivity(new Intent(this, MiriIntroActivity.class));
        } else if (gridview == null) {
            // Created over an empty vault, so the layout was never set: build the screen again.
            recreate();
        } else {
            // A new adapter over the freshly filled data list replaces the old one on every
            // resume.
            gridviewAdapter = new ImageAdapter(getApplicationContext(), R.layout.grid_item, data);
            gridview.setAdapter(gridviewAdapter);

            // Eight accounts hide the add button and fewer show it; a count above eight leaves its
            // visibility unchanged.
            if(Common.miriVOs.size() == 8) {
                addNew.setVisibility(View.INVISIBLE);
            }
            else if(Common.miriVOs.size() < 8){
                addNew.setVisibility(View.VISIBLE);
            }
        }
    }

    private void reLoadIconsData(){
        MiriVO mirivo;
        Log.e("Main", "Entered ReloadIconsData");
        data.clear();
        Log.e("MainActivity", "inside reloadicons size" + Common.miriVOs.size());
        // Keys run from 1 to size inclusive, so with three accounts the loop reads keys 1, 2 and
        // 3.
        for (int i = 1; Common.miriVOs != null && i <= Common.miriVOs.size(); i++) {
            mirivo = Common.miriVOs.get(i);
            String display = null;
            Bitmap icon = null;
            // An icon string that is null, empty or at most 10 characters falls back to the
            // product's default drawable; longer strings are Base64-decoded into a bitmap.
            if (mirivo.getIcon1() == null || mirivo.getIcon1().equals("") || mirivo.getIcon1().length() <= 10) {
                icon = ((BitmapDrawable) getResources().getDrawable(Common.getDefaultProductIcon())).getBitmap();
                ByteArrayOutputStream out_small = new ByteArrayOutputStream();
                icon.compress(Bitmap.CompressFormat.JPEG, 100, out_small);
            } else {
                Log.e("MainVaultActivity", "inside mirivo.getIcon1");
                byte[] b = Base64.decode(mirivo.getIcon1(), Base64.NO_CLOSE);
                icon = BitmapFactory.decodeByteArray(b, 0, b.length);
                ByteArrayOutputStream out_small = new ByteArrayOutputStream();
                icon.compress(Bitmap.CompressFormat.PNG, 100, out_small);
                // Only accounts with a stored icon take the app display name here.
                display = mirivo.getAppDisplayName();
            }

            Log.e("Main", "app_name=" + display + ",  issuer name = " + mirivo.getIssuerName());
            // When no display name was taken, or it is empty, the issuer name is shown, so an
            // account with the default icon always shows its issuer name.
            if(display == null || display.equals(""))
                display = mirivo.getIssuerName();
            data.add(new GridItem(display, icon));
        }
    }

    public void onAddMiriId(View view) {
        startActivity(new Intent(this, StepOneActivity.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back closes the activity and consumes the key; other keys go to the default
            // handling.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
        alertDialog.setTitle("Alert!!");
        // Touching outside the dialog or pressing Back does not close it; only YES or NO does.
        alertDialog.setCancelable(false);
        alertDialog.setMessage("Are you sure to delete Account");
        alertDialog.setPositiveButton("YES",new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // The zero-based position becomes the 1-based key, as in the tap handler.
                deleteItem(position + 1);
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton("NO",new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();

        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    public void deleteItem(int i) {
        // The account is found by its key but removed from the database by its activation code.
        // Calling onResume then reloads the accounts and rebuilds the grid, or opens the intro
        // screen if none remain.
        MiriVO mirivo = Common.miriVOs.get(i);
        Common.getDatabaseObject(this).deleteRecord(mirivo.getActivationCode());
        onResume();
    }
}
