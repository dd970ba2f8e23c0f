/*
 * prog.c - program memory (lines 01-99), its editing in program mode and running: R/S, SST,
 * BST, PSE. The lines run through calc_exec, as keys do.
 */
#include <string.h>
#include "calc.h"

int prog_after(const Calc *c, int line)
{
	return line < c->nlines ? line + 1 : 0;
}

void prog_store(Calc *c, const Instr *in)
{
	if (c->nlines >= NLINES) {
		c->error = E_MEM;
		return;
	}
	memmove(&c->prog[c->pc + 2], &c->prog[c->pc + 1], (c->nlines - c->pc) * sizeof(Instr));
	c->prog[++c->pc] = *in;
	c->nlines++;
}

int prog_editing(const Instr *in)
{
	int a = in->k[0], k = in->k[in->n - 1];

	if (in->n == 1)
		return k == K_SST;
	if (a == K_F)
		return k == K_RS || k == K_RDN || k == K_ENTER;
	return a == K_G && (k == K_SST || in->n == 5);
}

void prog_edit(Calc *c, const Instr *in)
{
	int k = in->k[in->n - 1], l;

	if (in->n == 1) {
		c->pc = prog_after(c, c->pc);
	} else if (in->k[0] == K_F) {
		if (k == K_RS) {
			c->prgm = 0;
			c->pc = 0;
		} else if (k == K_RDN) {
			memset(c->prog, 0, sizeof c->prog);
			c->nlines = c->pc = 0;
		}
	} else if (k == K_SST) {
		c->pc = c->pc ? c->pc - 1 : c->nlines;
	} else {
		l = key_digit(in->k[3]) * 10 + key_digit(in->k[4]);
		if (l > c->nlines)
			c->error = E_MEM;
		else
			c->pc = l;
	}
}

/* Runs line pc (line 00 does nothing) and moves to the next one unless it failed. */
static void step(Calc *c)
{
	int l = c->pc;

	c->next = prog_after(c, l);
	if (l > 0) {
		c->inprog = 1;
		calc_exec(c, &c->prog[l]);
		c->inprog = 0;
	}
	if (c->error == E_NONE)
		c->pc = c->next;
}

void prog_run(Calc *c)
{
	char lcd[40];

	c->run = 1;
	c->stop = 0;
	calc_lcd_running(c, lcd);
	host_show(lcd);
	if (c->pc == 0)
		c->pc = prog_after(c, 0);
	while (c->pc) {
		step(c);
		if (c->error != E_NONE || c->stop || host_key())
			break;
	}
	c->run = c->stop = 0;
	calc_endentry(c);
}

void prog_sst(Calc *c)
{
	if (c->pc == 0)
		c->pc = prog_after(c, 0);
	c->hold = 1;
	c->holdline = c->pc;
	if (c->pc)
		step(c);
}

void prog_bst(Calc *c)
{
	c->pc = c->pc ? c->pc - 1 : c->nlines;
	c->hold = 1;
	c->holdline = c->pc;
}

void prog_pause(Calc *c)
{
	char lcd[40];

	calc_lcd(c, lcd, 0);
	host_show(lcd);
	if (host_wait(1000))
		c->stop = 1;
	calc_lcd_running(c, lcd);
	host_show(lcd);
}
