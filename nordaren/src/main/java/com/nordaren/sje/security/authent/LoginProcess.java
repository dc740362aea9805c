package com.nordaren.sje.security.authent;

import java.util.Properties;

/**
 * Shows a LoginView and blocks the calling thread until the view calls setGoOn(true). It then
 * collects the entered values and disposes the view.
 */
public class LoginProcess
{
	private LoginView loginView = null;
	private volatile boolean _goOn = false;
	private String    passwordChangeURL; 
	private String    environment; 

	public LoginProcess(String environment, String passwordChangeURL)
	{
		this.environment = environment;
		this.passwordChangeURL = passwordChangeURL;
	}

	public String getEnvironment()
	{
		return environment;
	}

	public String getPasswordChangeURL()
	{
		return passwordChangeURL;
	}

	/**
	 * A null or empty userID is replaced by the "user.name" system property. The result may be
	 * null; see getViewState().
	 */
	public Properties getLoginCredentialsFromGUI(String userID)
	{
		_goOn = false;
		if (userID == null || userID.length() == 0)
		{
			userID = System.getProperty("user.name");
		}
		getLoginView().setUserId(userID); // auto-fill for userID
		getLoginView().setMsg("Please log in");

		/*
		 * Hold this thread in this loop until
		 * _goOn is set to true via setGoOn()
		 */
		while (!_goOn)
		{
			try
			{
				Thread.sleep(200);
			}
			catch (InterruptedException ie)
			{
			}
		}

		Properties props = getViewState();

		// Clean up the resources
		cleanUpView();

		return props;
	}

	/**
	 * aProperties must not be null. The previous user ID and password are filled in again, and
	 * errorCode is shown as the message.
	 */
	public Properties retryGetLoginCredentialsFromGUI(String errorCode, Properties aProperties)
	{

		String userID = aProperties.getProperty(AuthenticationConstants.PROP_NAME_LOGIN_ID);
		String password = aProperties.getProperty(AuthenticationConstants.PROP_NAME_LOGIN_PWD);
		LoginView loginView = getLoginView();
		loginView.setUserId(userID);// auto-fill for userID
		loginView.setCurPwd(password);// auto-fill for currPwd
		loginView.setMsg(errorCode);

		_goOn = false;
		while (!_goOn)
		{
			try
			{
				Thread.sleep(200);
			} catch (InterruptedException ie) {}
		}

		Properties props = getViewState();

		// Clean up the resources
		cleanUpView();

		return props;
	}

	/*Resume the thread*/
	public void setGoOn(boolean aSwitch)
	{
		_goOn = aSwitch;
	}

	/*Collect the values from the fields*/
	private Properties getViewState()
	{
		// LOGIN_WAITING gives empty properties, LOGIN_TRIGGERED gives user ID and password, and any
		// other state gives null.
		Properties props = new Properties();

		switch (getLoginView().getLoginState())
		{
			case LoginView.LOGIN_WAITING :
				// set props to empty
				break;
			case LoginView.LOGIN_TRIGGERED :
			{
				// set into props
				props.put(AuthenticationConstants.PROP_NAME_LOGIN_ID, getLoginView().getUserId());
				props.put(AuthenticationConstants.PROP_NAME_LOGIN_PWD, getLoginView().getCurPwd());
				break;
			}
			default :
				props = null;
		}

		return props;
	}

	/*
	* dispose the frame
	*/
	private void cleanUpView()
	{
		this.loginView.setVisible(false);
		this.loginView.dispose();
		// Clearing the reference makes the next getLoginView() create a new frame.
		this.loginView = null;
	}

	/*
	* create the frame if needed and make it visible
	*/
	private LoginView getLoginView()
	{
		if (this.loginView == null)
		{
			this.loginView = new LoginView(this);
		}
		// Every call to getLoginView() shows the frame again if it was hidden.
		if (!this.loginView.isVisible())
			this.loginView.setVisible(true);

		return this.loginView;
	}
	
	/**
	 * Unit testing only. Calls getLoginCredentialsFromGUI(), prompting the user for a userId/password and
	 * then displays the entered credentials on the console.
	 *  
	 * @param args
	 */
	public static void main(String[] args)
	{
		System.out.println(System.getProperties());

		LoginProcess lp = new LoginProcess(AuthenticationConstants.ENV_DEVELOPMENT, "TODO: get passwordChangeURL");
		Properties props = lp.getLoginCredentialsFromGUI(null);
		if (props == null)
		{
			System.out.println("Login cancelled");
			return;
		}
		System.out.println("Collected user ID  = " + props.getProperty(AuthenticationConstants.PROP_NAME_LOGIN_ID));
		System.out.println("Collected password = " + props.getProperty(AuthenticationConstants.PROP_NAME_LOGIN_PWD));
	}
}
