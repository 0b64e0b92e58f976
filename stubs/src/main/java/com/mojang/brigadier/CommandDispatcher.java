// Stand-in for Brigadier's CommandDispatcher (com.mojang:brigadier), which is not served here:
// holds the registered command trees, runs a command line against them and lists completions.
// Tokens are separated by single spaces; literals are tried before arguments and children whose
// requirement fails for the source are skipped.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /**
     * Returns nothing, unlike Brigadier's register, which returns the built LiteralCommandNode.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Runs {@code input} (without the leading slash) and returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = parse(input, source, arguments);
        if (node.getCommand() == null) {
            throw unknown();
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /**
     * Completions for the last space-separated token of {@code input}: matching literal names and
     * whatever argument suggestion providers give. Empty when the text before that token does not
     * parse.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        // Brigadier's getCompletionSuggestions takes the ParseResults of an earlier parse instead
        // of raw text and a source; here the text before the last space is parsed again on each
        // call.
        int start = input.lastIndexOf(' ') + 1;
        String token = input.substring(start).toLowerCase(Locale.ROOT);
        Map<String, Object> arguments = new HashMap<>();
        List<Suggestion> result = new ArrayList<>();
        try {
            ArgumentBuilder<S, ?> node = start == 0
                ? root
                : parse(input.substring(0, start - 1), source, arguments);
            CommandContext<S> context = new CommandContext<>(source, arguments);
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (!child.getRequirement().test(source)) {
                    continue;
                }
                if (child instanceof LiteralArgumentBuilder<?> literal) {
                    if (literal.getLiteral().toLowerCase(Locale.ROOT).startsWith(token)) {
                        result.add(new Suggestion(literal.getLiteral()));
                    }
                    continue;
                }
                @SuppressWarnings("unchecked")
                SuggestionProvider<S> provider = ((RequiredArgumentBuilder<S, ?>) child).getSuggestionsProvider();
                if (provider != null) {
                    SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
                    result.addAll(provider.getSuggestions(context, builder).join().getList());
                }
            }
        } catch (CommandSyntaxException e) {
            result.clear();
        }
        return CompletableFuture.completedFuture(new Suggestions(result));
    }

    /** Walks the tree along the whole input and returns the node reached. */
    private ArgumentBuilder<S, ?> parse(String input, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        ArgumentBuilder<S, ?> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') {
                    throw unknown();
                }
                reader.skip();
                if (!reader.canRead()) {
                    throw unknown();
                }
            }
            node = parseChild(node, reader, source, arguments);
        }
        return node;
    }

    private ArgumentBuilder<S, ?> parseChild(ArgumentBuilder<S, ?> node, StringReader reader, S source,
                                             Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)
                && child.getRequirement().test(source)) {
                return child;
            }
        }
        reader.setCursor(start);
        // Only the first argument child whose requirement passes is tried, and its parse error
        // ends the command; Brigadier tries every argument child and keeps those that parse.
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof RequiredArgumentBuilder<?, ?> argument && child.getRequirement().test(source)) {
                arguments.put(argument.getName(), argument.getType().parse(reader));
                return child;
            }
        }
        throw unknown();
    }

    private static CommandSyntaxException unknown() {
        return new CommandSyntaxException("Unknown or incomplete command");
    }
}
