/*
 * Reads the audit line's guid from the intent, loads that line's media rows into a list, and shows
 * them in a three-column grid. The same list object backs the adapter, so a delete removes the
 * entry from the list and then notifies the adapter of that position. Deleting asks first, then
 * removes the file on disk, then the database row, then the thumbnail.
 */
package vaya.quickfireaudit;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the photos of one audit line as square thumbnails. A tap asks whether to delete that
 * photo; OK removes its file, its media row and its thumbnail.
 */
public class GalleryPage extends AppCompatActivity {
    DatabaseHandler databaseHandler;
    /**
     * Both start empty; without the line extra, the lookup below runs with an empty line guid.
     */
    String selected_audit_guid = "", selected_auditline_guid = "";
    /**
     * This one list is handed to the adapter, so edits made here are what the grid shows after a
     * notify call.
     */
    List<MultiMedia> multiMediaList = new ArrayList<>();
    RecyclerView gallery_recycler_view;
    GalleryAdapter galleryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.gallery);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        databaseHandler = DatabaseHandler.getmInstance(this);

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("selected_audit_guid")) {
                selected_audit_guid = getIntent().getExtras().getString("selected_audit_guid");
            }
            if (getIntent().getExtras().containsKey("selected_auditline_guid")) {
                selected_auditline_guid = getIntent().getExtras().getString("selected_auditline_guid");
            }
        }

        // Media rows are looked up by line guid alone, with an empty audit guid.
        multiMediaList.addAll(databaseHandler.getMultimediaItems("", selected_auditline_guid));

        gallery_recycler_view = (RecyclerView) findViewById(R.id.gallery_recycler_view);
        // The 3 sets columns per row; seven photos fill rows of 3, 3 and 1.
        gallery_recycler_view.setLayoutManager(new GridLayoutManager(this, 3));
        // Taps open the delete prompt; long presses do nothing.
        galleryAdapter = new GalleryAdapter(this, new GalleryAdapter.ClickListener() {
            @Override
            public void onClick(View view, int postion) {
                // NO_POSITION (-1) while a removal is still pending layout.
                if (postion >= 0) {
                    // The tapped position is captured now and used when OK is pressed.
                    showDeleteDialog(postion);
                }
            }

            @Override
            public void onLongClick(View view, int postion) {

            }
        }, multiMediaList);
        gallery_recycler_view.setAdapter(galleryAdapter);
    }

    /**
     * The position is final because the OK listener reads it later, after the dialog is shown.
     */
    private void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("Do you want to delete this photo?");
        builder.setIcon(R.drawable.app_icon);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                try {
                    // Throws IndexOutOfBoundsException if the list has since shrunk below this
                    // position; the catch below absorbs it.
                    MultiMedia multiMedia = multiMediaList.get(position);
                    // The file is deleted first, and its result is not checked. The list entry and
                    // thumbnail go only if the row delete reports at least one row, so a row that
                    // stays leaves its thumbnail in place.
                    File file = new File(multiMedia.get_filePath());
                    if (file.exists()) {
                        file.delete();
                    }
                    if (databaseHandler.deleteMultimediaItem(multiMedia.get_multiMediaGuid()) > 0) {
                        multiMediaList.remove(position);
                        // notifyItemRemoved shifts the later thumbnails up by one, e.g. removing 1
                        // of [0,1,2] makes the old 2 become 1, so positions stay in step with the
                        // list.
                        galleryAdapter.notifyItemRemoved(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Dismissed whether or not the delete succeeded.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
