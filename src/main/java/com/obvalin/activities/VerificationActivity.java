package com.obvalin.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.obvalin.R;
import com.obvalin.appdata.Restring;
import com.obvalin.customview.SignupTemplateChecklist;
import com.obvalin.customview.SignupTemplateDocumentView;
import com.obvalin.customview.SignupTemplateDropDown;
import com.obvalin.customview.SignupTemplateTextView;
import com.obvalin.model.CustomField;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.DocumentUtils;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

/**
 * The sign-up template (the {@link CustomField} list in the extra "signup_template"), one view per
 * field. A document or image field picks its file through this activity (results 546 and 547),
 * which hands it to that field's view.
 */
public class VerificationActivity extends BaseActivity {

    public static final String EXTRA_SIGNUP_TEMPLATE = "signup_template";

    /**
     * The index in {@link #signupTemplate} of the field whose file is being picked.
     */
    public int customFieldPosition = -1;
    public ArrayList<CustomField> signupTemplate = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        ArrayList<CustomField> template = getIntent().getParcelableArrayListExtra(EXTRA_SIGNUP_TEMPLATE);
        if (template != null) signupTemplate = template;
        LinearLayout llTemplate = findViewById(R.id.llSignupTemplate);
        for (CustomField field : signupTemplate) {
            llTemplate.addView(createView(field).render(field));
        }
    }

    private CustomField.Listener createView(CustomField field) {
        String type = Utils.assign(field.getData_type());
        if (type.equalsIgnoreCase("Image") || type.equalsIgnoreCase("Document") || type.equalsIgnoreCase("DocumentWithExpiry")) {
            return new SignupTemplateDocumentView(this);
        } else if (type.equalsIgnoreCase("Dropdown")) {
            return new SignupTemplateDropDown(this);
        } else if (type.equalsIgnoreCase("Checklist")) {
            return new SignupTemplateChecklist(this);
        }
        return new SignupTemplateTextView(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || customFieldPosition < 0 || customFieldPosition >= signupTemplate.size()) return;
        CustomField field = signupTemplate.get(customFieldPosition);
        if (field.getListener() == null || !(field.getListener().getView() instanceof SignupTemplateDocumentView)) return;
        SignupTemplateDocumentView documentView = (SignupTemplateDocumentView) field.getListener().getView();
        if (requestCode == 546 && data != null) {
            // A picked file: an Image field uploads it as an image, the others as a document.
            boolean isDocument = !"Image".equalsIgnoreCase(field.getData_type());
            Uri uri = data.getData();
            new Thread(() -> {
                String path = DocumentUtils.getFilePath(this, uri);
                runOnUiThread(() -> {
                    if (Utils.isEmpty(path)) {
                        Utils.snackBar(this, Restring.getString(this, R.string.could_not_read_from_source_text));
                    } else {
                        documentView.uploadCustomFieldDocAndImage(path, isDocument);
                    }
                });
            }).start();
        } else if (requestCode == 547) {
            // A photo from the camera or the gallery.
            documentView.getImageUtils().onImageResult(data);
            documentView.compressAndSaveImageBitmap();
        }
    }
}
