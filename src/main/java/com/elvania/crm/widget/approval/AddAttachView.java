/*
 * Attachment picker widget that inflates an approval layout, shows a tool row (camera, image,
 * file) toggled by a rotating add icon, and keeps attachments in two grids, pictures and other
 * files, split by file extension. The three tool buttons only notify an OnAddAttachmentListener;
 * the host does the picking and feeds results back through addFile, addFiles, addPictures or
 * showFiles. getFileList reads both adapters back as one list. Tapping a picture opens a
 * full-screen pager over all pictures, and tapping a file hands it to the shared mail-attachment
 * opener.
 */
package com.elvania.crm.widget.approval;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.im.ImagePagerViewActivity;
import com.elvania.crm.adapter.task.TaskAttachmentFileAdapter;
import com.elvania.crm.adapter.task.TaskAttachmentPictrueAdapter;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.data.model.task.TaskAttachment;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.task.TaskUtils;
import com.elvania.crm.widget.NoScrollGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加附件view
 */
public class AddAttachView extends LinearLayout implements View.OnClickListener {
    private View              addAttachLayout;
    private LinearLayout      llAttachmentTools;
    private ImageView         ivAddAttachment;
    private ImageButton       ibCamera;
    private ImageButton       ibImage;
    private ImageButton       ibFile;
    private NoScrollGridView  nsgvPictrues;
    private NoScrollGridView  nsgvFiles;
    private TextView          tvPictrueCount;
    private TextView          tvFileCount;
    /**
     * Held as an Activity because the item listeners start activities and override transitions on
     * it.
     */
    private Activity          mContext;
    private OnAddAttachmentListener listener;
    private RotateAnimation   rotateAnimation;

    private TaskAttachmentFileAdapter filesAdapter;
    private TaskAttachmentPictrueAdapter pictruesAdapter;
    /**
     * Backing lists handed to the adapters in init; showFiles appends to these and then passes
     * them to the adapters again.
     */
    private ArrayList<TaskAttachment>      files;
    private ArrayList<TaskAttachment>      pictures;
    /**
     * Mirrors the last value passed to isCanAddFile; true until then.
     */
    private boolean       isCanAddFile = true;

    /**
     * The context must be an Activity, otherwise the cast throws ClassCastException before init
     * runs.
     */
    public AddAttachView(Context context) {
        super(context);
        this.mContext = (Activity) context;
        init();
    }

    /**
     * Same Activity requirement as the one-argument constructor; attrs goes to LinearLayout only.
     */
    public AddAttachView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = (Activity) context;
        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout's views under this LinearLayout, so the
        // findViewById calls below search the inflated tree.
        LayoutInflater.from(mContext).inflate(R.layout.approval_add_attach_layout,
                this);
        addAttachLayout = findViewById(R.id.add_attachment_layout);
        tvPictrueCount = (TextView) findViewById(R.id.tv_pictrue_count);
        tvFileCount = (TextView) findViewById(R.id.tv_file_count);
        ivAddAttachment = (ImageView) findViewById(R.id.iv_add_attachment);
        llAttachmentTools = (LinearLayout) findViewById(R.id.ll_attachment_tools);
        nsgvPictrues = (NoScrollGridView) findViewById(R.id.nsgv_pictrue);
        nsgvFiles = (NoScrollGridView) findViewById(R.id.nsgv_file);
        ibCamera = (ImageButton) findViewById(R.id.ib_camera);
        ibImage = (ImageButton) findViewById(R.id.ib_image);
        ibFile = (ImageButton) findViewById(R.id.ib_file);

        ivAddAttachment.setOnClickListener(this);
        ibCamera.setOnClickListener(this);
        ibImage.setOnClickListener(this);
        ibFile.setOnClickListener(this);

        nsgvPictrues.setOnItemClickListener(new OnPictrueItemClickListener());
        nsgvFiles.setOnItemClickListener(new OnFileItemClickListener());
        
        // The lists must exist before the adapters are built, since each adapter receives its list
        // and the count TextView it updates.
        pictures = new ArrayList<TaskAttachment>();
        files = new ArrayList<TaskAttachment>();
        pictruesAdapter = new TaskAttachmentPictrueAdapter(mContext, pictures, tvPictrueCount);
        filesAdapter = new TaskAttachmentFileAdapter(mContext, files, tvFileCount);
        nsgvPictrues.setAdapter(pictruesAdapter);
        nsgvFiles.setAdapter(filesAdapter);
    }
    
    /**
     * Builds a fresh list, pictures first and then files, so callers can change it without
     * touching the grids; a null or empty adapter list adds nothing, so the result is empty rather
     * than null.
     */
    public List<TaskAttachment> getFileList(){
        List<TaskAttachment> fileList = new ArrayList<TaskAttachment>();
        List<TaskAttachment> pics = pictruesAdapter.getItems();
        List<TaskAttachment> files = filesAdapter.getItems();
        if(pics != null && pics.size() > 0){
            fileList.addAll(pics);
        }
        if(files != null && files.size() > 0){
            fileList.addAll(files);
        }
        return fileList;
    }
    
    /**
     * Classifies each attachment by the extension of its file name and appends it; existing
     * entries are kept, so showing the same list twice lists each item twice. A null list adds
     * nothing, but both adapters are still refreshed.
     */
    public void showFiles(List<TaskAttachment> fileList){
        if(fileList != null){
            for(TaskAttachment attach : fileList){
                if(FileUtils.isPictrue(FileUtils.getExtension(attach.getFileName()))){
                    pictures.add(attach);
                } else {
                    files.add(attach);
                }
            }
            
        }
        pictruesAdapter.setItems(pictures);
        pictruesAdapter.notifyDataSetChanged();
        filesAdapter.setItems(files);
        filesAdapter.notifyDataSetChanged();
    }
    public void setOnAddAttachListener(OnAddAttachmentListener listener) {
        this.listener = listener;
    }
    
    /**
     * One flag drives both the add area's visibility and whether the grids allow deleting items,
     * so a read-only view hides adding and removal together.
     */
    public void isCanAddFile(boolean isCanAddFile){
        this.isCanAddFile = isCanAddFile;
        if(!isCanAddFile){
            addAttachLayout.setVisibility(View.GONE);
        } else {
            addAttachLayout.setVisibility(View.VISIBLE);
        }
        pictruesAdapter.setIsCanDeleteFile(this.isCanAddFile);
        filesAdapter.setIsCanDeleteFile(this.isCanAddFile);
    }
    
    public void addFile(String absolutePath){
        if(absolutePath == null)
            return;
        if(FileUtils.isPictrue(FileUtils.getExtension(absolutePath))){
           if(pictruesAdapter != null){
               String path = "file://".concat(absolutePath);
               TaskAttachment attachFile = new TaskAttachment();
               attachFile.setFilePath(path);
               pictruesAdapter.addPictrue(attachFile);
           }
        } else {
            if(filesAdapter != null){
                File file = new File(absolutePath);
                TaskAttachment attachFile = new TaskAttachment();
                attachFile.setFileName(file.getName());
                attachFile.setFileSize(file.length());
                attachFile.setFilePath(file.getPath());
                filesAdapter.addFile(attachFile);
            }
        }
    }
    
    /**
     * Goes straight to the file grid with no extension check; the caller decides the category.
     */
    public void addFiles(List<TaskAttachment> fileList){
        filesAdapter.addFiles(fileList);
    }
    
    /**
     * Picture counterpart of addFiles, also without an extension check.
     */
    public void addPictures(List<TaskAttachment> pictures){
        pictruesAdapter.addPictrues(pictures);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_attachment:
                // The tools panel's tag serves as its open flag, null meaning closed. Opening
                // shows it, calls onAddAttachmentShow and turns the icon from 0 to -45 degrees;
                // closing hides it and turns it back, with no listener call.
                if (llAttachmentTools.getTag() == null) {
                    llAttachmentTools.setVisibility(View.VISIBLE);
                    llAttachmentTools.setTag("on");
                    if (null != listener) {
                        listener.onAddAttachmentShow();
                    }
                    v.startAnimation(animRotate(0, -45, 0.5f, 0.5f));
                }
                else {
                    llAttachmentTools.setVisibility(View.GONE);
                    llAttachmentTools.setTag(null);
                    v.startAnimation(animRotate(-45, 0, 0.5f, 0.5f));
                }
                break;
            // The tool buttons do nothing themselves; without a listener a tap is ignored.
            case R.id.ib_camera:
                if (null != listener) {
                    listener.onTakePhoto();
                }
                break;
            case R.id.ib_image:
                if (null != listener) {
                    listener.onChooseImage();
                }
                break;
            case R.id.ib_file:
                if (null != listener) {
                    listener.onChooseFile();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Each call builds a new 300 ms rotation about the view's centre (pivots are fractions of the
     * view's own size, 0.5 being the middle) and replaces the rotateAnimation field, which the end
     * callback reads.
     */
    protected Animation animRotate(float fromDegrees, float toDegrees, float pivotXValue, float pivotYValue) {
        rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, pivotXValue,
                Animation.RELATIVE_TO_SELF, pivotYValue);
        rotateAnimation.setDuration(300);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // fillAfter is set only when the animation ends, on whichever animation the field
                // holds at that moment.
                rotateAnimation.setFillAfter(true);
            }
        });
        return rotateAnimation;
    }
    
    class OnPictrueItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Takes the adapter from the grid that was tapped rather than from the field.
            TaskAttachmentPictrueAdapter adapter = (TaskAttachmentPictrueAdapter) parent.getAdapter();

            if (adapter != null) {
                // The tapped position becomes the start index into URIs built from all pictures,
                // so the pager opens on the tapped image; nothing launches when no URIs come back.
                String[] stringArray = TaskUtils.getUriArray(adapter.getItems());

                if (stringArray != null && stringArray.length > 0) {
                    Intent intent = new Intent(mContext, ImagePagerViewActivity.class);
                    intent.putExtra("image_index", position);
                    intent.putExtra("image_urls", stringArray);
                    intent.putExtra("show_indicator", true);
                    mContext.startActivity(intent);
                    // scale_in animates the entering pager and alpha_in the screen being left.
                    mContext.overridePendingTransition(R.anim.scale_in, R.anim.alpha_in);
                }
            }
        }
    }
    
    class OnFileItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            TaskAttachmentFileAdapter fileAdapter = (TaskAttachmentFileAdapter) parent
                    .getAdapter();
            if (null != fileAdapter) {
                TaskAttachment file = fileAdapter.getItem(position);
                // Converted to a MailAttachment so the mail module's opener can display the file.
                MailAttachment mailAtt = FileUtils.toMailAttachment(file);
                FileUtils.openMailAttachment(mContext, mailAtt);
            }
        }
    }

    /**
     * Callbacks for the tool row; onAddAttachmentShow fires only when the panel opens.
     */
    public interface OnAddAttachmentListener {
        public void onTakePhoto();

        public void onChooseImage();

        public void onChooseFile();

        public void onAddAttachmentShow();
    }

}
