/* CM4 startup */
.syntax unified
