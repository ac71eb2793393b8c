package com.galvinor;

/**
 * Posted by LoginFragment once the login succeeded and the content is activity_main.
 */
public class LoginEvent
{
}
