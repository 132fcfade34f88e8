/*
 * Loads one project's money details by the "projectId" argument and shows them as two totals lines
 * plus two lists of expandable rows, one built from the project's contracts and one from its
 * funds. Each resume calls initData, which shows a wait dialog and requests the details through
 * ProjectBo; the success callback stores the Project in the shared field project and then rebuilds
 * the contract list and the fund list from it. Each row hides its edit and click areas, toggles a
 * detail panel and a grid of up to nine photos when its header is tapped, and opens
 * ImagePageActivity at the tapped photo. The isRefresh flag links the photo taps to onResume, so
 * coming back from the photo viewer does not reload.
 */
package com.garvorix.banmazhu.control.master;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.manggeek.android.geek.GeekFragment;
import com.manggeek.android.geek.bitmap.GeekBitmap;
import com.manggeek.android.geek.dialog.WaitDialog;
import com.manggeek.android.geek.http.Result;
import com.manggeek.android.geek.view.FindViewById;
import com.garvorix.banmazhu.R;
import com.garvorix.banmazhu.bo.NewResultCallBack;
import com.garvorix.banmazhu.bo.ProjectBo;
import com.garvorix.banmazhu.entity.Project;
import com.garvorix.banmazhu.view.ImagePageActivity;

import java.util.List;

/**
 * Fragment 工程状态
 */
public class MasterStateFragment extends GeekFragment {

    /**
     * Shown by default and hidden by initFormLayout once the project has at least one contract.
     */
    @FindViewById(id=R.id.white)
    private View white;
    /**
     * Container for the contract rows; initFormLayout clears it and fills it again on every
     * successful load.
     */
    @FindViewById(id=R.id.form_layout)
    private LinearLayout formLayout;
    /**
     * Container for the fund rows; initStateLayout clears it and fills it again on every
     * successful load.
     */
    @FindViewById(id=R.id.state_layout)
    private LinearLayout stateLayout;
    /**
     * Shows the contract total as "总金额: <amount>元".
     */
    @FindViewById(id=R.id.total)
    private TextView totalTv;
    /**
     * Shows total received over total due, with the label and the received amount coloured by a
     * span.
     */
    @FindViewById(id=R.id.already_need)
    private TextView alreadyNeedTv;
    /**
     * Starts true so the first resume loads. A photo tap sets it to false, and the next initData
     * resets it to true and skips the request, so only the resume that follows the photo viewer is
     * skipped.
     */
    private boolean isRefresh=true;
    /**
     * Set only in the success callback. initFormLayout, initStateLayout and their click listeners
     * read it, so they must run after it is assigned.
     */
    private Project project;
    /**
     * Built once per view creation from mActivity. initData shows it before the request and the
     * callback dismisses it on both success and failure.
     */
    private WaitDialog waitDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates fragment_master_state without attaching it, because the fragment returns the
        // view for the system to attach.
        View view = setContentView(inflater, R.layout.fragment_master_state, container, false);
        // The dialog is created here rather than in initData because initData runs again on every
        // resume and would otherwise build a new dialog each time.
        waitDialog=new WaitDialog(mActivity);
        return view;
    }

    private void initData() {
        // The project id comes from the arguments under the key "projectId", so whoever creates
        // this fragment must put it there.
        Bundle bundle = getArguments();
        // A false flag means the fragment is resuming from ImagePageActivity. It is reset here so
        // that any later resume loads again, and no request is made this time.
        if (!isRefresh){
            isRefresh=true;
        }else{
            // Shown before the request starts. It is dismissed only inside the callback, once a
            // result arrives.
            waitDialog.show();
            String id = bundle.getString("projectId");
            // The callback fills the views and then rebuilds both lists. All of that work depends
            // on this request returning.
            ProjectBo.gainProjectFundDetail(id, new NewResultCallBack(){
                @Override
                public void onResultSuccess(int what, Result result) {
                    // On failure the error is only printed. The totals and both lists keep
                    // whatever the last successful load put in them.
                    if (result.isSuccess()){
                        project = result.getObj(Project.class);
                        // The contract total is put between the label and the currency character,
                        // for example 12000 becomes "总金额: 12000元".
                        totalTv.setText("总金额: "+project.getTotalContractMoney()+"元");
                        // The text is built as the label, then the received total, then "/", then
                        // the total due, so the span indices below depend on this exact prefix.
                        SpannableStringBuilder build = new SpannableStringBuilder("总已收/总应收: "+project.getTotalReceivablesMoney()+"/"+project.getTotalFundMoney());
                        // Indices 0 to 3 cover the first three characters, "总已收". The "/" at index
                        // 3 is excluded because the end index is exclusive.
                        build.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),0,3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The prefix "总已收/总应收: " is nine characters long, so the received total
                        // starts at index 9 and ends just before the last "/". For example, with
                        // 3000 and 5000 the text is "总已收/总应收: 3000/5000", the last "/" is at 13,
                        // and the span covers "3000".
                        build.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),9,build.toString().lastIndexOf("/"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        alreadyNeedTv.setText(build);
                        // The contract list is built before the fund list. Both builders read
                        // project, which was assigned just above.
                        initFormLayout();
                        initStateLayout();
                    }else{
                        result.printErrorMsg();
                    }
                    // Runs after either branch, so the dialog never stays open once a result has
                    // come back.
                    waitDialog.dismiss();
                }
            });
        }
    }

    /**
     * Reloads on every return to the foreground, so edits made on other screens show up here.
     * Returns from the photo viewer are the exception, because initData skips them.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Builds one expandable row per fund. Each row has a name, a coloured received/due amount, a
     * hidden money panel and a nine-slot photo grid, and a divider goes between consecutive rows.
     */
    private void initStateLayout() {
        List<Project.Fund> fundList=project.getFunds();
        // Clears the rows from the previous load first, since this method runs after every
        // successful reload and would otherwise stack duplicates.
        stateLayout.removeAllViews();
        // If the fund list is null or empty, the container stays empty and no rows or dividers are
        // added.
        if (fundList!=null&&fundList.size()>0){
            int length=fundList.size();
            for (int j=0;j<length;j++){
                Project.Fund fund = fundList.get(j);
                // Inflated with a null parent so that the row can be added to stateLayout by hand
                // below. A divider is inflated for every fund even though the last one is never
                // added.
                View view = mInflater.inflate(R.layout.item_master_state, null);
                View line = mInflater.inflate(R.layout.line, null);
                TextView nameTv = (TextView) view.findViewById(R.id.name);
                TextView name2Tv = (TextView)view.findViewById(R.id.name_hide);
                TextView moneyTv = (TextView) view.findViewById(R.id.money);
                TextView money2Tv = (TextView)view.findViewById(R.id.money_hide);
                ImageView selectorIv = (ImageView) view.findViewById(R.id.selector);
                TextView uploadTv = (TextView) view.findViewById(R.id.upload_photo);
                TextView editTv = (TextView) view.findViewById(R.id.edit);
                // The edit action and the click area are hidden, so rows in this fragment only
                // display data.
                editTv.setVisibility(View.GONE);
                ImageView img1 = (ImageView) view.findViewById(R.id.imageView1);
                ImageView img2 = (ImageView) view.findViewById(R.id.imageView2);
                ImageView img3 = (ImageView) view.findViewById(R.id.imageView3);
                ImageView img4 = (ImageView) view.findViewById(R.id.imageView4);
                ImageView img5 = (ImageView) view.findViewById(R.id.imageView5);
                ImageView img6 = (ImageView) view.findViewById(R.id.imageView6);
                ImageView img7 = (ImageView) view.findViewById(R.id.imageView7);
                ImageView img8 = (ImageView) view.findViewById(R.id.imageView8);
                ImageView img9 = (ImageView) view.findViewById(R.id.imageView9);
                LinearLayout picLayout1 = (LinearLayout) view.findViewById(R.id.pic_layout1);
                LinearLayout picLayout2 = (LinearLayout) view.findViewById(R.id.pic_layout2);
                LinearLayout picLayout3 = (LinearLayout) view.findViewById(R.id.pic_layout3);
                LinearLayout showLayout = (LinearLayout) view.findViewById(R.id.show_layout);
                LinearLayout clickLayout = (LinearLayout) view.findViewById(R.id.click_layout);
                clickLayout.setVisibility(View.GONE);
                LinearLayout layout = (LinearLayout) view.findViewById(R.id.photo_layout);
                LinearLayout moneyLayout = (LinearLayout) view.findViewById(R.id.money_layout);

                // The same fund name goes into both name and name_hide, so the name reads the same
                // whichever of the two views the layout shows.
                nameTv.setText(fund.getProjectFundName());
                name2Tv.setText(fund.getProjectFundName());
                // Builds text such as "已收500/应收1000" from the received and due amounts of this
                // fund.
                SpannableStringBuilder build = new SpannableStringBuilder("已收"+fund.getAleadyMoney()+"/应收"+fund.getNeedMoney());
                // The span runs from 0 up to the first "/", colouring the received label and
                // amount. In "已收500/应收1000" the "/" is at index 5, so "已收500" is coloured.
                build.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),0,build.toString().indexOf("/"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                moneyTv.setText(build);
                // The hidden money view gets the same text without the colour span.
                money2Tv.setText("已收"+fund.getAleadyMoney()+"/应收"+fund.getNeedMoney());

                // An empty photo string counts as no photos. The upload label then reads "未上传照片"
                // and the edit label reads "添加".
                if ("".equals(fund.getPhoto())){
                    uploadTv.setText("未上传照片");
                    editTv.setText("添加");
                }

                // Each of the nine image listeners does the same work with its own zero-based slot
                // number. It clears isRefresh so that coming back skips the reload, then passes
                // ImagePageActivity the slot as "INDEX" and the full comma-separated photo string
                // as "PICLIST".
                img1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isRefresh=false;
                        String[] picList = fund.getPhoto().split(",");
                        for (int i=0;i<picList.length;i++){

                        }
                        // The whole photo string is passed instead of the split array, so
                        // ImagePageActivity receives it in the same comma-separated form that is
                        // stored on the fund.
                        Intent intent = new Intent(mActivity, ImagePageActivity.class);
                        // Slot numbers start at 0, so img1 opens the first entry of PICLIST and
                        // img9 opens the ninth.
                        intent.putExtra("INDEX",0);
                        intent.putExtra("PICLIST",fund.getPhoto());
                        startActivity(intent);
                    }
                });
                img2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isRefresh=false;
                        String[] picList = fund.getPhoto().split(",");
                        for (int i=0;i<picList.length;i++){

                        }
                        Intent intent = new Intent(mActivity, ImagePageActivity.class);
                        intent.putExtra("INDEX",1);
                        intent.putExtra("PICLIST",fund.getPhoto());
                        startActivity(intent);
                    }
                });
                img3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isRefresh=false;
                        String[] picList = fund.getPhoto().split(",");
                        for (int i=0;i<picList.length;i++){

                        }
                        Intent intent = new Intent(mActivity, ImagePageActivity.class);
                        intent.putExtra("INDEX",2);
                        intent.putExtra("PICLIST",fund.getPhoto());
                        startActivity(intent);
                    }
                });
                img4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isRefresh=false;
                        String[] picList = fund.getPhoto().split(",");
                        for (int i=0;i<picList.length;i++){

                        }
                        Intent intent = new Intent(mActivity, ImagePageActivity.class);
                        intent.putExtra("INDEX",3);
                        intent.putExtra("PICLIST",fund.getPhoto());
                        startActivity(intent);
                    }
                });
                img5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isRefresh=false;
                        String[] picList = fund.getPhoto().split(",");
                        for (int i=0;i<picList.length;i++){

                        }
                        Intent intent = new Intent(mActivity, ImagePageActivity.class);
                        intent.putExtra("INDEX",4);
                        intent.putExtra("PICLIST",fund.getPhoto());
                        startActivity(intent);
                    }
                });
                img6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isRefresh=false;
                        String[] picList = fund.getPhoto().split(",");
                        for (int i=0;i<picList.length;i++){

                        }
                        Intent intent = new Intent(mActivity, ImagePageActivity.class);
                        intent.putExtra("INDEX",5);
                        intent.putExtra("PICLIST",fund.getPhoto());
                        startActivity(intent);
                    }
                });
                img7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isRefresh=false;
                        String[] picList = fund.getPhoto().split(",");
                        for (int i=0;i<picList.length;i++){

                        }
                        Intent intent = new Intent(mActivity, ImagePageActivity.class);
                        intent.putExtra("INDEX",6);
                        intent.putExtra("PICLIST",fund.getPhoto());
                        startActivity(intent);
                    }
                });
                img8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isRefresh=false;
                        String[] picList = fund.getPhoto().split(",");
                        for (int i=0;i<picList.length;i++){

                        }
                        Intent intent = new Intent(mActivity, ImagePageActivity.class);
                        intent.putExtra("INDEX",7);
                        intent.putExtra("PICLIST",fund.getPhoto());
                        startActivity(intent);
                    }
                });
                img9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isRefresh=false;
                        String[] picList = fund.getPhoto().split(",");
                        for (int i=0;i<picList.length;i++){

                        }
                        Intent intent = new Intent(mActivity, ImagePageActivity.class);
                        intent.putExtra("INDEX",8);
                        intent.putExtra("PICLIST",fund.getPhoto());
                        startActivity(intent);
                    }
                });

                // Tapping the header toggles the row. The selected state of selectorIv records
                // whether the row is expanded, and the icon and money panel follow that state. The
                // photo grid is set up and its images are requested on every expand, not when the
                // row is built.
                showLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selected means expanded, so this branch collapses the row. It hides only
                        // the money panel; the photo rows and image views keep the visibility they
                        // already had.
                        if (selectorIv.isSelected()){
                            selectorIv.setSelected(false);
                            selectorIv.setImageResource(R.mipmap.ic_in2x);
                            moneyLayout.setVisibility(View.GONE);
                        }else{
                            selectorIv.setSelected(true);
                            selectorIv.setImageResource(R.mipmap.ic_drop_down2x_1);
                            moneyLayout.setVisibility(View.VISIBLE);
                            // With no photos all three grid rows are hidden, so the expanded panel
                            // shows no empty grid.
                            if ("".equals(fund.getPhoto())){
                                picLayout1.setVisibility(View.GONE);
                                picLayout2.setVisibility(View.GONE);
                                picLayout3.setVisibility(View.GONE);
                            }else {
                                // Photo names are comma-separated. For example
                                // "a.jpg,b.jpg,c.jpg,d.jpg" splits into four entries and takes the
                                // four-to-six branch below.
                                String[] picList = fund.getPhoto().split(",");
                                // Photos fill a 3×3 grid, three per row. 1–3 photos hide rows two
                                // and three, 4–6 hide row three, and 7–9 keep all rows. E.g. 5
                                // photos hide picLayout3 and switch on img1–img5. With more than
                                // 9 photos no branch runs, and the row visibilities are left
                                // unchanged.
                                if (picList.length<4){
                                    picLayout2.setVisibility(View.GONE);
                                    picLayout3.setVisibility(View.GONE);
                                    if (picList.length==1){
                                        img1.setVisibility(View.VISIBLE);
                                    }else if (picList.length==2){
                                        img1.setVisibility(View.VISIBLE);
                                        img2.setVisibility(View.VISIBLE);
                                    }else{
                                        img1.setVisibility(View.VISIBLE);
                                        img2.setVisibility(View.VISIBLE);
                                        img3.setVisibility(View.VISIBLE);
                                    }
                                }else if (4<=picList.length&&picList.length<7){
                                    picLayout3.setVisibility(View.GONE);
                                    img1.setVisibility(View.VISIBLE);
                                    img2.setVisibility(View.VISIBLE);
                                    img3.setVisibility(View.VISIBLE);
                                    if (picList.length==4){
                                        img4.setVisibility(View.VISIBLE);
                                    }else if (picList.length==5){
                                        img4.setVisibility(View.VISIBLE);
                                        img5.setVisibility(View.VISIBLE);
                                    }else{
                                        img4.setVisibility(View.VISIBLE);
                                        img5.setVisibility(View.VISIBLE);
                                        img6.setVisibility(View.VISIBLE);
                                    }
                                }else if (7<=picList.length&&picList.length<10){
                                    img1.setVisibility(View.VISIBLE);
                                    img2.setVisibility(View.VISIBLE);
                                    img3.setVisibility(View.VISIBLE);
                                    img4.setVisibility(View.VISIBLE);
                                    img5.setVisibility(View.VISIBLE);
                                    img6.setVisibility(View.VISIBLE);
                                    if (picList.length==7){
                                        img7.setVisibility(View.VISIBLE);
                                    }else if (picList.length==8){
                                        img7.setVisibility(View.VISIBLE);
                                        img8.setVisibility(View.VISIBLE);
                                    }else{
                                        img7.setVisibility(View.VISIBLE);
                                        img8.setVisibility(View.VISIBLE);
                                        img9.setVisibility(View.VISIBLE);
                                    }
                                }
                                // Maps each entry to its slot, index 0 to img1 through index 8 to
                                // img9. Entries after the ninth match no branch and are not
                                // displayed.
                                for (int i=0;i<picList.length;i++){
                                    if (i==0){
                                        // Each image URL is the fixed base address followed by the
                                        // stored photo name, and GeekBitmap loads it into the
                                        // matching view.
                                        GeekBitmap.display(mActivity,img1,"http://images.example/"+picList[i]);
                                    }else if (i==1){
                                        GeekBitmap.display(mActivity,img2,"http://images.example/"+picList[i]);
                                    }else if (i==2){
                                        GeekBitmap.display(mActivity,img3,"http://images.example/"+picList[i]);
                                    }else if (i==3){
                                        GeekBitmap.display(mActivity,img4,"http://images.example/"+picList[i]);
                                    }else if (i==4){
                                        GeekBitmap.display(mActivity,img5,"http://images.example/"+picList[i]);
                                    }else if (i==5){
                                        GeekBitmap.display(mActivity,img6,"http://images.example/"+picList[i]);
                                    }else if (i==6){
                                        GeekBitmap.display(mActivity,img7,"http://images.example/"+picList[i]);
                                    }else if (i==7){
                                        GeekBitmap.display(mActivity,img8,"http://images.example/"+picList[i]);
                                    }else if (i==8){
                                        GeekBitmap.display(mActivity,img9,"http://images.example/"+picList[i]);
                                    }
                                }
                            }
                        }
                    }
                });
                // The row is added first and the divider only follows when another row comes after
                // it. Three funds give row, divider, row, divider, row.
                stateLayout.addView(view);
                if (j<length-1){
                    stateLayout.addView(line);
                }
            }
        }
    }

    /**
     * Builds one expandable row per contract. Each row has an operator, a name, a money value, a
     * hidden fee panel and a nine-slot photo grid, and a divider goes between consecutive rows.
     */
    private void initFormLayout() {
        List<Project.Contract> contractList=project.getContracts();
        // Clears the previous load's rows, because this method runs again after every successful
        // request.
        formLayout.removeAllViews();
        if (contractList!=null&&contractList.size()>0){
            // The white view is hidden only when there is at least one contract; this method never
            // sets it visible.
            white.setVisibility(View.GONE);
            int length=contractList.size();
            for (int j=0;j<length;j++){
                Project.Contract contract = contractList.get(j);
                // Inflated with a null parent and added to formLayout by hand below. A divider is
                // inflated for every contract even though the last one is never added.
                View view = mInflater.inflate(R.layout.item_form, null);
                View line = mInflater.inflate(R.layout.line, null);
                TextView nameTv = (TextView) view.findViewById(R.id.name);
                TextView name2Tv = (TextView)view.findViewById(R.id.name_hide);
                TextView moneyTv = (TextView) view.findViewById(R.id.money);
                TextView money2Tv = (TextView) view.findViewById(R.id.money_hide);
                TextView uploadTv = (TextView) view.findViewById(R.id.upload_photo);
                TextView editTv = (TextView) view.findViewById(R.id.edit);
                // Edit and click areas are hidden, so contract rows here offer no actions beyond
                // expanding and viewing photos.
                editTv.setVisibility(View.GONE);
                TextView operatorTv = (TextView) view.findViewById(R.id.operator);
                ImageView img1 = (ImageView) view.findViewById(R.id.imageView1);
                ImageView img2 = (ImageView) view.findViewById(R.id.imageView2);
                ImageView img3 = (ImageView) view.findViewById(R.id.imageView3);
                ImageView img4 = (ImageView) view.findViewById(R.id.imageView4);
                ImageView img5 = (ImageView) view.findViewById(R.id.imageView5);
                ImageView img6 = (ImageView) view.findViewById(R.id.imageView6);
                ImageView img7 = (ImageView) view.findViewById(R.id.imageView7);
                ImageView img8 = (ImageView) view.findViewById(R.id.imageView8);
                ImageView img9 = (ImageView) view.findViewById(R.id.imageView9);
                LinearLayout picLayout1 = (LinearLayout) view.findViewById(R.id.pic_layout1);
                LinearLayout picLayout2 = (LinearLayout) view.findViewById(R.id.pic_layout2);
                LinearLayout picLayout3 = (LinearLayout) view.findViewById(R.id.pic_layout3);
                ImageView selectorIv = (ImageView) view.findViewById(R.id.selector);
                LinearLayout showLayout = (LinearLayout) view.findViewById(R.id.show_layout);
                LinearLayout layout = (LinearLayout) view.findViewById(R.id.photo_layout);
                LinearLayout clickLayout = (LinearLayout) view.findViewById(R.id.click_layout);
                clickLayout.setVisibility(View.GONE);
                LinearLayout feeLayout = (LinearLayout) view.findViewById(R.id.fee_layout);

                // An empty user name shows "无操作人" in place of an operator name.
                if ("".equals(contract.getUserName())){
                    operatorTv.setText("无操作人");
                }else{
                    operatorTv.setText(contract.getUserName());
                }
                // The contract name goes into both the visible and the hidden name views.
                nameTv.setText(contract.getProjectContractName());
                name2Tv.setText(contract.getProjectContractName());
                // The money value goes into both money views as it is, without formatting or a
                // colour span.
                moneyTv.setText(contract.getMoney());
                money2Tv.setText(contract.getMoney());
                // As with funds, an empty photo string means no photos, and the upload and edit
                // labels get their placeholder texts.
                if ("".equals(contract.getPhoto())){
                    uploadTv.setText("未上传照片");
                    editTv.setText("添加");
                }

                // Each of the nine contract image listeners works like the fund ones. It clears
                // isRefresh and opens ImagePageActivity with its own zero-based "INDEX" and the
                // contract's full comma-separated photo string as "PICLIST".
                img1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isRefresh=false;
                        String[] picList = contract.getPhoto().split(",");
                        for (int i=0;i<picList.length;i++){

                        }
                        // Only the slot number and the raw photo string travel in the intent, so
                        // the viewer splits the list itself.
                        Intent intent = new Intent(mActivity, ImagePageActivity.class);
                        intent.putExtra("INDEX",0);
                        intent.putExtra("PICLIST",contract.getPhoto());
                        startActivity(intent);
                    }
                });
                img2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isRefresh=false;
                        String[] picList = contract.getPhoto().split(",");
                        for (int i=0;i<picList.length;i++){

                        }
                        Intent intent = new Intent(mActivity, ImagePageActivity.class);
                        intent.putExtra("INDEX",1);
                        intent.putExtra("PICLIST",contract.getPhoto());
                        startActivity(intent);
                    }
                });
                img3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isRefresh=false;
                        String[] picList = contract.getPhoto().split(",");
                        for (int i=0;i<picList.length;i++){

                        }
                        Intent intent = new Intent(mActivity, ImagePageActivity.class);
                        intent.putExtra("INDEX",2);
                        intent.putExtra("PICLIST",contract.getPhoto());
                        startActivity(intent);
                    }
                });
                img4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isRefresh=false;
                        String[] picList = contract.getPhoto().split(",");
                        for (int i=0;i<picList.length;i++){

                        }
                        Intent intent = new Intent(mActivity, ImagePageActivity.class);
                        intent.putExtra("INDEX",3);
                        intent.putExtra("PICLIST",contract.getPhoto());
                        startActivity(intent);
                    }
                });
                img5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isRefresh=false;
                        String[] picList = contract.getPhoto().split(",");
                        for (int i=0;i<picList.length;i++){

                        }
                        Intent intent = new Intent(mActivity, ImagePageActivity.class);
                        intent.putExtra("INDEX",4);
                        intent.putExtra("PICLIST",contract.getPhoto());
                        startActivity(intent);
                    }
                });
                img6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isRefresh=false;
                        String[] picList = contract.getPhoto().split(",");
                        for (int i=0;i<picList.length;i++){

                        }
                        Intent intent = new Intent(mActivity, ImagePageActivity.class);
                        intent.putExtra("INDEX",5);
                        intent.putExtra("PICLIST",contract.getPhoto());
                        startActivity(intent);
                    }
                });
                img7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isRefresh=false;
                        String[] picList = contract.getPhoto().split(",");
                        for (int i=0;i<picList.length;i++){

                        }
                        Intent intent = new Intent(mActivity, ImagePageActivity.class);
                        intent.putExtra("INDEX",6);
                        intent.putExtra("PICLIST",contract.getPhoto());
                        startActivity(intent);
                    }
                });
                img8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isRefresh=false;
                        String[] picList = contract.getPhoto().split(",");
                        for (int i=0;i<picList.length;i++){

                        }
                        Intent intent = new Intent(mActivity, ImagePageActivity.class);
                        intent.putExtra("INDEX",7);
                        intent.putExtra("PICLIST",contract.getPhoto());
                        startActivity(intent);
                    }
                });
                img9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isRefresh=false;
                        String[] picList = contract.getPhoto().split(",");
                        for (int i=0;i<picList.length;i++){

                        }
                        Intent intent = new Intent(mActivity, ImagePageActivity.class);
                        intent.putExtra("INDEX",8);
                        intent.putExtra("PICLIST",contract.getPhoto());
                        startActivity(intent);
                    }
                });

                // Toggles the contract row. The selected state of selectorIv marks it expanded,
                // the fee panel follows that state, and the photos are set up again on every
                // expand.
                showLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Collapsing hides only the fee panel and leaves the grid rows and image
                        // views as they were.
                        if (selectorIv.isSelected()){
                            selectorIv.setSelected(false);
                            selectorIv.setImageResource(R.mipmap.ic_in2x);
                            feeLayout.setVisibility(View.GONE);
                        }else{
                            selectorIv.setSelected(true);
                            selectorIv.setImageResource(R.mipmap.ic_drop_down2x_1);
                            feeLayout.setVisibility(View.VISIBLE);
                            // An empty photo string hides all three grid rows.
                            if ("".equals(contract.getPhoto())){
                                picLayout1.setVisibility(View.GONE);
                                picLayout2.setVisibility(View.GONE);
                                picLayout3.setVisibility(View.GONE);
                            }else {
                                // For example "a.jpg,b.jpg" splits into two entries, which takes
                                // the first branch and hides rows two and three.
                                String[] picList = contract.getPhoto().split(",");
                                // Rows are sized by count in steps of three: fewer than four
                                // photos hide rows two and three, four to six hide row three, and
                                // seven to nine keep every row. Each branch sets visible only the
                                // image views of its own last row.
                                if (picList.length<4){
                                    picLayout2.setVisibility(View.GONE);
                                    picLayout3.setVisibility(View.GONE);
                                    if (picList.length==1){
                                        img1.setVisibility(View.VISIBLE);
                                    }else if (picList.length==2){
                                        img1.setVisibility(View.VISIBLE);
                                        img2.setVisibility(View.VISIBLE);
                                    }else{
                                        img1.setVisibility(View.VISIBLE);
                                        img2.setVisibility(View.VISIBLE);
                                        img3.setVisibility(View.VISIBLE);
                                    }
                                }else if (4<=picList.length&&picList.length<7){
                                    picLayout3.setVisibility(View.GONE);
                                    if (picList.length==4){
                                        img4.setVisibility(View.VISIBLE);
                                    }else if (picList.length==5){
                                        img4.setVisibility(View.VISIBLE);
                                        img5.setVisibility(View.VISIBLE);
                                    }else{
                                        img4.setVisibility(View.VISIBLE);
                                        img5.setVisibility(View.VISIBLE);
                                        img6.setVisibility(View.VISIBLE);
                                    }
                                }else if (7<=picList.length&&picList.length<10){
                                    if (picList.length==7){
                                        img7.setVisibility(View.VISIBLE);
                                    }else if (picList.length==8){
                                        img7.setVisibility(View.VISIBLE);
                                        img8.setVisibility(View.VISIBLE);
                                    }else{
                                        img7.setVisibility(View.VISIBLE);
                                        img8.setVisibility(View.VISIBLE);
                                        img9.setVisibility(View.VISIBLE);
                                    }
                                }
                                // Index 0 loads into img1 through index 8 into img9. Any entries
                                // after the ninth are skipped.
                                for (int i=0;i<picList.length;i++){
                                    if (i==0){
                                        // The URL is the fixed base address followed by the stored
                                        // photo name.
                                        GeekBitmap.display(mActivity,img1,"http://images.example/"+picList[i]);
                                    }else if (i==1){
                                        GeekBitmap.display(mActivity,img2,"http://images.example/"+picList[i]);
                                    }else if (i==2){
                                        GeekBitmap.display(mActivity,img3,"http://images.example/"+picList[i]);
                                    }else if (i==3){
                                        GeekBitmap.display(mActivity,img4,"http://images.example/"+picList[i]);
                                    }else if (i==4){
                                        GeekBitmap.display(mActivity,img5,"http://images.example/"+picList[i]);
                                    }else if (i==5){
                                        GeekBitmap.display(mActivity,img6,"http://images.example/"+picList[i]);
                                    }else if (i==6){
                                        GeekBitmap.display(mActivity,img7,"http://images.example/"+picList[i]);
                                    }else if (i==7){
                                        GeekBitmap.display(mActivity,img8,"http://images.example/"+picList[i]);
                                    }else if (i==8){
                                        GeekBitmap.display(mActivity,img9,"http://images.example/"+picList[i]);
                                    }
                                }
                            }
                        }
                    }
                });
                // A divider is added only between rows, so n contracts add n rows and n minus one
                // dividers.
                formLayout.addView(view);
                if (j<length-1){
                    formLayout.addView(line);
                }
            }
        }
    }
}
