package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.RegisterParser;
import com.valreren.app.profile.Register;
import com.valreren.app.utils.FileUtils;
import com.valreren.app.utils.Tools;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Creates an attendee account from the register form.
 */
public class ApiRegisterTask extends ApiTask {

    Register register;

    public ApiRegisterTask(ApiTaskListener listener, Register register) {
        super(listener);
        this.register = register;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_REGISTER;
    }

    /**
     * The attendee[...] fields of a profile form; the photo goes as base64 with its MIME type.
     */
    static List<NameValuePair> getProfileData(List<NameValuePair> data, Register register) throws IOException {
        String[][] fields = {
                {"email", register.getEmail()}, {"name", register.getName()}, {"title", register.getTitle()},
                {"company", register.getCompany()}, {"bio", register.getBio()}, {"url", register.getWeb()},
                {"password", register.getPassword()}, {"repeat_password", register.getRepeatPassword()},
                {"social_nets][twitter", register.getSocialNetTwitter()}, {"social_nets][facebook", register.getSocialNetFacebook()},
                {"social_nets][linkedin", register.getSocialNetLinkedin()}, {"social_nets][instagram", register.getSocialNetInstagram()},
                {"social_nets][youtube", register.getSocialNetYoutube()}, {"social_nets][other", register.getSocialNetOther()}};
        for (String[] field : fields) {
            if (field[1] != null) {
                data.add(new BasicNameValuePair("attendee[" + field[0] + "]", field[1]));
            }
        }
        if (register.getPhoto() != null) {
            data.add(new BasicNameValuePair("attendee[photo][data]", FileUtils.fileToBase64(register.getPhoto())));
            data.add(new BasicNameValuePair("attendee[photo][mime_type]", Tools.getMimeType(register.getPhoto().getAbsolutePath())));
        }
        return data;
    }

    @Override
    protected Object doAction() throws IOException {
        OAuth2Client oauth = valrerenContext.getApiManager().getClient();
        Token token = oauth.getGlobalAccessToken();

        String response = token.postResource(oauth, token, "/api/attendee/create", getProfileData(valrerenContext.getBasicData(null), register));
        RegisterParser parser = new RegisterParser(response);
        parser.parser();
        return parser;
    }
}
