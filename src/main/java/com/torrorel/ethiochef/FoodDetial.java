/*
 * Shows one recipe passed in the launching intent under the key "Food": its steps, ingredients and
 * description, its menu times as ticked read-only check boxes, and either a header image or an
 * embedded video player when the food has a video id. A toolbar item toggles the food in a
 * Gson-encoded map of saved recipes kept in shared preferences, and the item's icon follows that
 * state. The four share buttons go through Share, which checks storage access and then reuses a
 * cached JPEG or downloads the image with Glide and writes it through SaveBitmapToFile. Send then
 * builds the send intent for the chosen app. Related foods from the same subcategory fill a list
 * of up to five rows plus an optional footer.
 */
package com.torrorel.ethiochef;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrorel.ethiochef.Model.Category;
import com.torrorel.ethiochef.Model.Food;
import com.torrorel.ethiochef.Provders.CategoryProvider;
import com.torrorel.ethiochef.Provders.FoodProvider;
import com.torrorel.ethiochef.ui.SavedRecipe;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FoodDetial extends AppCompatActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener {
  /**
   * Set once in onCreate from the intent; the share buttons and related list are wired only when
   * it is non-null, and the save toggle checks for null itself.
   */
  private Food food;
  /**
   * Share images are cached here under a name taken from the food id (see imageFile), so a later
   * share of the same food reuses the file.
   */
  String mainpath = Environment.getExternalStorageDirectory() + "/EthioChef";


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fooddetail);
    Toolbar toolbar = findViewById(R.id.toolbar);
    // Looked up early because ToggleIcon, called later in onCreate and on every toggle, writes to
    // this field.
    saved = toolbar.getMenu().findItem(R.id.saved);
    toolbar.setOnMenuItemClickListener(this);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // From API 21 closing runs the return transition; older versions just finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          finishAfterTransition();
        }
        else {
          finish();
        }
      }
    });

    ImageView image = findViewById(R.id.food_image);
    ImageView iconimage = findViewById(R.id.icon);

    YouTubePlayerView youTubePlayerView = findViewById(R.id.youtube_player_view);
    TextView step = findViewById(R.id.steps);
    TextView ingredient = findViewById(R.id.ingredients);
    TextView description = findViewById(R.id.descrbtion);
    // Null when the intent has no such extra; then only the toolbar and ad are set up and
    // everything inside the null check below is skipped.
    food = (Food) getIntent().getSerializableExtra("Food");
    menutime = findViewById(R.id.menutime);
    CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.appbarlayout);
    AdView adView = findViewById(R.id.adView);
    adView.loadAd(new AdRequest.Builder().build());
    if (food != null) {


      // With a video, the toolbar and header image are hidden and the picture goes into the small
      // icon view instead; the name set on the description view here is overwritten by the
      // description a few lines later.
      if (food.getFood_video() != null) {

        toolbar.setVisibility(View.GONE);
        collapsingToolbarLayout.setTitleEnabled(false);
        image.setVisibility(View.GONE);
        description.setText(food.getFood_name());
        youTubePlayerView.setVisibility(View.VISIBLE);
        // As a lifecycle observer the player follows this activity's lifecycle, so it is released
        // along with it.
        getLifecycle().addObserver(youTubePlayerView);

        Glide
            .with(image)
            .load("https://recipes.example/storage/app/public/" + food.getFood_image())
            .placeholder(R.drawable.chef)
            .into(iconimage);

        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
          @Override
          public void onReady(YouTubePlayer youTubePlayer) {
            // The video id is loaded from second 0 only once the player reports ready, since there
            // is no player to call before then.
            youTubePlayer.loadVideo(food.getFood_video(), 0);

            super.onReady(youTubePlayer);
          }
        });
      }
      else {
        Glide
            .with(image)
            .load("https://recipes.example/storage/app/public/" + food.getFood_image())
            .into(image);
      }


      step.setText(food.getFood_step());
      ingredient.setText(food.getFood_ingredient());
      toolbar.setTitle(food.getFood_name());

      description.setText(food.getFood_description());

      // Each flag equal to 1 adds one check box, in a fixed order; e.g. breakfast 1, lunch 0,
      // supertime 0, dinner 1 gives two boxes, breakfast then dinner.
      if (food.getBreakfast() == 1) {
        addMenutime(checkBox(R.string.breakfast));
      }
      if (food.getLunch() == 1) {
        addMenutime(checkBox(R.string.lunch));
      }
      if (food.getSupertime() == 1) {
        addMenutime(checkBox(R.string.supertime));
      }
      if (food.getDinner() == 1) {
        addMenutime(checkBox(R.string.dinner));
      }
      // The stored map decides the saved state and overrides the flag the serialized food carried;
      // with nothing stored the food keeps its own flag.
      if (integerFoodHashMap() != null) {

        food.setSaved(integerFoodHashMap().containsKey(food.getId()));
      }
      ToggleIcon(food.isSaved());
      findViewById(R.id.facebook).setOnClickListener(this);
      findViewById(R.id.instagram).setOnClickListener(this);
      findViewById(R.id.telegram).setOnClickListener(this);
      findViewById(R.id.whatssapp).setOnClickListener(this);

      MyListView myListView = findViewById(R.id.relatedlistview);
      // The callback fills the related list; a null or empty list leaves it without an adapter,
      // and the error string is not used.
      FoodProvider.getFoodProvider(this).FoodCategory(1, food.getSubcategory_id(), new FoodProvider.FoodList() {
        @Override
        public void Foods(List<Food> foods, String error) {
          if (foods != null && foods.size() > 0) {
            boolean have = false;
            List<Food> newfoods = null;
            // Caps the rows at five; e.g. 8 results show rows 0 to 4 plus the load-more footer,
            // while 5 or fewer show all of them with no footer.
            if (foods.size() > 5) {
              newfoods = foods.subList(0, 5);
              have = true;

            }
            else {
              newfoods = foods;
              have = false;
            }
            List<String> food_name = new ArrayList<>();
            for (Food food1 : newfoods) {
              food_name.add(food1.getFood_name());
            }
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(FoodDetial.this, R.layout.dropdown_textview, R.id.item, food_name);
            if (have) {
              // footer row at position 5 opens the whole category
              TextView textView = new TextView(FoodDetial.this);
              textView.setText(R.string.load_more);
              textView.setGravity(Gravity.CENTER);
              textView.setPadding(20, 20, 20, 20);
              textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right, 0);
              myListView.addFooterView(textView);

            }
            myListView.setAdapter(arrayAdapter);
            final List<Food> finalNewfoods = newfoods;
            myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows 0 to 4 index straight into finalNewfoods, so only the footer can be
                // position 5.
                if (i == 5) {
                  // Looks the subcategory up as a Category and opens its detail screen; a null
                  // result shows the loading-error snackbar instead.
                  CategoryProvider.getCategoryProvider(FoodDetial.this).getCategory(1, food.getSubcategory_id(), new CategoryProvider.SingleCategory() {
                    @Override public void categorey(Category category) {
                      if (category != null) {
                        Intent intent = new Intent(FoodDetial.this, CategoryDetail.class);
                        intent.putExtra(Category.class.getSimpleName(), category);
                        startActivity(intent);
                      }
                      else {
                        ShowError();
                      }
                    }
                  });
                }
                else {
                  // Opens another instance of this same activity for the tapped related food, on
                  // top of the current one.
                  Intent intent = new Intent(FoodDetial.this, FoodDetial.class);
                  intent.putExtra(Food.class.getSimpleName(), finalNewfoods.get(i));
                  startActivity(intent);

                }
              }
            });
          }
        }
      });
    }

  }

  public void ShowError() {
    // Anchored on the menu-time layout, which exists from onCreate on.
    Snackbar.make(menutime, R.string.loadingerror, Snackbar.LENGTH_SHORT).show();
  }

  MenuItem saved;

  public void addMenutime(CheckBox checkBox) {
    menutime.addView(checkBox);
  }

  private LinearLayout menutime;

  /**
   * Ticked and disabled, so the box only displays a menu time and the user cannot change it.
   */
  public CheckBox checkBox(int textres) {
    CheckBox checkBox = new CheckBox(this);
    checkBox.setText(textres);
    checkBox.setChecked(true);
    checkBox.setEnabled(false);
    return checkBox;
  }

  @Override
  public boolean onMenuItemClick(MenuItem menuItem) {
    // SaveUnSave updates the food's flag before ToggleIcon reads it, so these two calls must stay
    // in this order.
    if (menuItem.getItemId() == R.id.saved) {
      if (food != null) {
        SaveUnSave(food);
        ToggleIcon(food.isSaved());
      }
      return false;
    }
    return false;
  }

  /**
   * Needs the saved menu item found in onCreate; before that the field is null.
   */
  public void ToggleIcon(boolean saved) {
    this.saved.setIcon(saved ? R.drawable.ic_saved : R.drawable.ic_unsaved);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Runs on every start, so the request is shown again each time the activity starts while
    // access is still missing.
    AskPer();
  }

  public void AskPer() {

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // If either read or write access is missing, only write is requested, with code 101.
      if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
          || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,},
            101);

      }
    }
  }

  /**
   * Reads the JSON kept under "Saved" in preferences named after SavedRecipe's class; the
   * TypeToken keeps Integer keys and Food values. With nothing stored the empty default makes Gson
   * return null, which every caller here checks for.
   */
  public HashMap<Integer, Food> integerFoodHashMap() {
    SharedPreferences preferences = getSharedPreferences(SavedRecipe.class.getName(), Context.MODE_PRIVATE);
    String json = preferences.getString("Saved", "");
    Gson gson = new Gson();
    return gson.fromJson(json, new TypeToken<HashMap<Integer, Food>>() {
    }.getType());
  }

  /**
   * Toggles by id: a stored id is removed and the flag cleared, otherwise the food is added and
   * flagged. The map holds this same Food object, so it is serialized with saved already true. The
   * whole map is rewritten, and apply saves it in the background.
   */
  public void SaveUnSave(Food food) {
    HashMap<Integer, Food> save = integerFoodHashMap();
    if (save == null) {
      save = new HashMap<>();
    }
    if (save.containsKey(food.getId())) {
      save.remove(food.getId());
      food.setSaved(false);
    }
    else {
      save.put(food.getId(), food);
      food.setSaved(true);

    }
    SharedPreferences sharedPreferences = getSharedPreferences(SavedRecipe.class.getName(), Context.MODE_PRIVATE);
    Gson gson = new Gson();
    sharedPreferences.edit().putString("Saved", gson.toJson(save)).apply();
  }

  @Override
  public void onClick(View view) {
    // Each share button maps to one fixed target package; any other view id does nothing.
    switch (view.getId()) {
      case R.id.facebook:
        Share("com.facebook.lite");
        break;
      case R.id.instagram:
        Share("com.instagram.android");
        break;
      case R.id.telegram:
        Share("org.telegram.messenger");
        break;
      case R.id.whatssapp:
        Share("com.whatsapp");
        break;
      default:
        break;
    }

  }


  private void share() {
    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
    String shareBody = "https://recipes.example/fooddetail/?id=" + food.getId() + "&lan=" + MyApp.getMyApp().getCurrentLocal(this);
    sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + "\n"
        + food.getFood_name() + "\n" + shareBody + "\n" + "Download " + " " + "https://play.google.com/store/apps/details?id=com.torrorel.ethiochef");

    sharingIntent.putExtra(Intent.EXTRA_STREAM, "https://recipes.example/storage/app/public/" + food.getFood_image());
    sharingIntent.setType("image/*");
    startActivity(Intent.createChooser(sharingIntent, "Share " + food.getFood_name()));

  }

  /**
   * Request code for the storage request made from Share, distinct from the 101 used in AskPer.
   */
  final static int PERMISSION_WRITE = 200;

  public void Share(String packageName) {
    // The request or settings page started here does not block; the method goes on to share the
    // image either way.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // From API 30 storage access is the all-files access that the settings page grants, which
      // no runtime permission check reports.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? !Environment.isExternalStorageManager()
          : (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
          || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
        // From API 30 this opens the all-files access settings page for this app instead of
        // showing a dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
          Intent intent = new Intent();
          intent.setAction(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
          Uri uri = Uri.fromParts("package", getPackageName(), null);
          intent.setData(uri);
          startActivity(intent);

        }
        else {
          requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,},
              PERMISSION_WRITE);
        }
        Log.i("quoteswahttodo", "is onresoursereddyreturned cause of 1" + (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED));
        Log.i("quoteswahttodo", "is onresoursereddyreturned cause of 2" + (checkSelfPermission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_DENIED));

      }
    }
    // A cached file for this food is sent at once; otherwise Glide fetches the image as a bitmap
    // and the callback writes and sends it.
    File file = imageFile();
    if (file.exists()) {
      Send(packageName, file.getPath());
    }
    else {
      Glide
          .with(this)
          .asBitmap()
          .load("https://recipes.example/storage/app/public/" + food.getFood_image())

          .into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
              SaveBitmapToFile(resource, packageName);
            }
          });

    }

  }

  /**
   * packageName is the app to share with, or null to show the system chooser. When that app is
   * missing, nothing is shared unless a Telegram fallback is found.
   */
  public void Send(String packageName, String path) {
    PackageManager pm = getPackageManager();
    // The installed list is only read by the alternative-client search below.
    List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

    if (packageName != null) {
      try {
        // Throws NameNotFoundException when the target app is not installed, which is how its
        // absence is detected.
        pm.getApplicationInfo(packageName, 0);
      } catch (PackageManager.NameNotFoundException e) {

        Toast.makeText(this, "Application is not installed ", Toast.LENGTH_SHORT).show();
        // Only a missing "org.telegram.messenger" reaches this fallback.
        if (packageName.equals("org.telegram.messenger")) {
          Log.i("quoteswahttodo", "pcakgae error " + e.getLocalizedMessage());

          // fall back to an alternative Telegram client if one is installed
          for (ApplicationInfo packageInfo : packages) {

            // contains matches any package name that includes the text; the first hit in
            // installed-list order decides the client, and the loop stops there.
            if (packageInfo.packageName.contains("org.telegram.plus")) {
              Send("org.telegram.plus", path);
              break;
            }
            if (packageInfo.packageName.contains("org.thunderdog.challegram")) {
              Send("org.thunderdog.challegram", path);
              break;
            }

          }
        }

        // Returns after the toast whether or not an alternative client was sent to.
        return;
      }
    }
    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
    // The text holds the app name, the food name, a web link carrying the food id and current
    // language, and a store link.
    String shareBody = "https://recipes.example/fooddetail/?id=" + food.getId() + "&lan=" + MyApp.getMyApp().getCurrentLocal(this);
    sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + "\n"
        + food.getFood_name() + "\n" + shareBody + "\n" + "Download " + " " + "https://play.google.com/store/apps/details?id=com.torrorel.ethiochef");


    Log.i("quoteswahttodo", "is onresoursereddy" + path);

    // Another app may read a file of ours only through a content URI that this app grants.
    Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path));
    Log.i("quoteswahttodo", "is onresoursereddy" + imageUri);
    sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
    // Without this flag the receiving app could not open the content URI.
    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    sharingIntent.setType("image/*");
    if (packageName != null) {
      // setPackage sends straight to that app with no chooser.
      sharingIntent.setPackage(packageName);
      startActivity(sharingIntent);

    }
    else {
      startActivity(Intent.createChooser(sharingIntent, "Share " + food.getFood_name()));
    }
  }


  private File imageFile() {
    // The id is the food's own, so no two foods share one cached file.
    String name = food.getId() + ".jpeg";
    // E.g. id 42 gives the file 42.jpeg inside mainpath.
    return new File(mainpath, name);
  }

  /**
   * Writes the bitmap as JPEG at quality 100 into the cache, then shares it. The path is returned
   * even when writing failed, and in that case nothing is sent and a toast says so.
   */
  public String SaveBitmapToFile(Bitmap bitmap, String app) {


    File dir = new File(mainpath);
    if (!dir.exists()) {
      // The result of mkdirs is not checked, so a directory that cannot be made shows up as an
      // exception when the file is created below.
      dir.mkdirs();
    }
    File file = imageFile();

    try {
      file.createNewFile();
      //Convert bitmap to byte array
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      // JPEG at quality 100 is the format's top setting, though the encoding is still lossy.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

      byte[] bitmapdata = bos.toByteArray();

      //write the bytes in file
      try (FileOutputStream fos = new FileOutputStream(file)) {
        fos.write(bitmapdata);
        fos.flush();
      }
      // Runs only after the stream is closed, so the receiving app reads the complete file.
      Send(app, file.getPath());


    } catch (Exception e) {
      e.printStackTrace();
      Log.i("ErrorB", "message " + e.getLocalizedMessage());
      Toast.makeText(this, "Could not share the image " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }
    return file.getPath();


  }
}
