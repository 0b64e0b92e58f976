// Stand-in for Brigadier's ArgumentBuilder (com.mojang:brigadier), which is not served here: one
// node of a command tree (children, command to run, requirement); the dispatcher walks these
// builders directly.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T then(ArgumentBuilder<S, ?> child) {
        arguments.add(child);
        return self();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return self();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return self();
    }

    public List<ArgumentBuilder<S, ?>> getArguments() {
        return arguments;
    }

    public Command<S> getCommand() {
        return command;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }
}
