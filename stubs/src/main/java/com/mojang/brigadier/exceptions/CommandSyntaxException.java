// Stand-in for Brigadier's CommandSyntaxException (com.mojang:brigadier), which is not served
// here: a command failure carrying a plain message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
