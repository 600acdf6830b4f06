package com.obmevel.client.web.message;

public class ExtendedStatusCodes extends StatusMessage
{
    public static int CODE_101 = 101;
}
