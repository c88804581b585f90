package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.AppNotExistsApiException;
import com.valreren.app.api.exception.FailConnectException;
import com.valreren.app.api.exception.NotAuthorizedException;
import com.valreren.app.api.exception.RetrieveAccessTokenException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.backgroundtask.manager.task.BaseTask;
import com.valreren.app.event.FailApiConnectEvent;
import com.valreren.app.event.GlobalPasswordChangeEvent;
import com.valreren.app.model.User;
import com.valreren.app.next.request.FailRequestException;
import com.valreren.app.parser.SynProfileParser;
import com.valreren.app.utils.Tools;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Base for API calls run as background tasks: maps network failures to API exceptions, reports
 * start, progress and finish to an optional listener, and posts non-null results on the bus.
 */
public abstract class ApiTask extends BaseTask {

	protected ValrerenContext valrerenContext = ValrerenContext.getInstance();
	protected ApiException lastError = null;
	protected ApiTaskListener listener;

	protected int progress;

	protected ApiTask(ApiTaskListener listener) {
		// el id de la tarea se genera a partir de getAction()
		super(null);
        this.listener = listener;
        // The id is "task_" plus getAction(), so it is built here in the constructor and
        // getAction() must not depend on subclass fields, which are not yet assigned.
        this.setId(this.generateId());
	}

	/* Acciones */

	protected abstract Object doAction() throws ApiException, FailRequestException, IOException;
	protected abstract Integer getAction();

	/**
	 * Keeps the attendee of a profile answer as the logged user's.
	 */
	protected void saveProfile(String response) {
		SynProfileParser parser = new SynProfileParser(response);
		parser.parser();

		User user = valrerenContext.getUserManager().getUser();
		user.setAttendee(parser.getAttendee());
		valrerenContext.getUserManager().saveUser(user);
	}

    /**
     * Order matters: the three connect failures are subclasses of IOException, so they must be
     * caught before the generic IOException clause or they would become plain ApiException.
     */
    protected Object action() throws ApiException, FailRequestException {
        try {
            Object result = doAction();
            return result;
        } catch (ConnectException e) {
            throw new FailConnectException("error connect");
        } catch (UnknownHostException e) {
            throw new FailConnectException("unknow host");
        } catch (ConnectTimeoutException e) {
            throw new FailConnectException("timeout");
        } catch (IOException e) {
            e.printStackTrace();
            throw new ApiException("io exception");
        }
    }

    /**
     * Errors never escape this method; they are stored in lastError and either turned into a
     * result object or into null, so onPostExecute always runs.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        try {
            return this.action();
        } catch (FailConnectException e) {
            lastError = e;
            ValrerenApplication.bus.post(new FailApiConnectEvent(e.getMessage()));
            (new CheckWallGardenTask()).execute();
        } catch (ApiException e) {
            lastError = e;
            Tools.logErrorMessage(e.getMessage());

            // A fresh exception with an empty message is returned as the result so onPostExecute
            // posts it on the bus; the original stays in lastError for the listener.
            if (e instanceof RetrieveAccessTokenException) {
                // A token refused while the user holds an app password: it has been changed. The
                // password screen's own entry and the login form's entry, whose refusal means the
                // typed credentials are wrong, keep their alerts. The refused password is
                // forgotten, so the same refusal is not read as a new change.
                User user = valrerenContext.getUserManager().getUser();
                if (!(this instanceof ApiGlobalLoginTask || this instanceof ApiLoginTask) && user != null && user.getGlobalPassword() != null) {
                    user.setGlobalPassword(null);
                    valrerenContext.getUserManager().saveUser(user);
                    return new GlobalPasswordChangeEvent();
                }
                return new RetrieveAccessTokenException("");
            } else if (e instanceof NotAuthorizedException) {
                return new NotAuthorizedException("");
            } else if (e instanceof AppNotExistsApiException) {
                // no hacemos nada
            }
            else {
                (new CheckWallGardenTask()).execute();
            }
        } catch (FailRequestException e) {
            // The request failure itself becomes the result, so it is also posted on the bus.
            return e;
        }

        return null;
    }
    public String generateId(){
        // With a null action the id becomes "task_null", shared by every such task.
        if(this.getAction()==null){
            Tools.logErrorMessage("la tarea "+this.getClass()+" no se le asigna Id");
        }
        return "task_"+this.getAction();
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Set before notifying the listener so it reads 100 from getProgress() on finish.
        this.progress = 100;

        if (result != null){
            // publicamos el resultado en el bus
            ValrerenApplication.bus.post(result);
        }
        if(listener!=null){
            listener.onTaskFinished(this.getAction(), result, lastError);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.progress = 0;
        if(listener!=null){
            listener.onTaskStarted();
        }
    }

    /**
     * Pass a new message to the listener
     *
     */
    public void setMessage(String message) {
       if(listener!=null){
            listener.setMessage(message);
        }

    }
    @Override
    public int getProgress() {
        return this.progress;
    }
    /**
     * Pass the progress to the listener
     *
     * @param done
     *            The amount done.
     * @param total
     *            The total amount.
     */
    public void setProgress(int done,int total) {
        if(listener!=null){
            listener.setProgress(done,total);
        }

    }
    @Override
    protected void onProgressUpdate(Object[] values) {
        // values(total,done)
        this.progress=((Integer)values[1])*100/((Integer)values[0]);
    }
}
